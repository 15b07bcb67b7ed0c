/*
 * Injects AddCarActivity's fields from AddCarModule and parent bindings, sharing AddCarScope
 * instances within one subcomponent.
 */
package wash.rocket.xor.draveren.di.add_car

import dagger.Subcomponent

import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity

@AddCarScope
@Subcomponent(modules = [AddCarModule::class])
interface AddCarSubcomponent {

    fun inject(addCarActivity: AddCarActivity)
}
