/*
 * Injects MainActivity and MenuActivity; MainScope-bound objects are shared between activities
 * injected by one subcomponent instance.
 */
package wash.rocket.xor.draveren.di.main

import dagger.Subcomponent

import wash.rocket.xor.draveren.ui.main.MainActivity
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity

@MainScope
@Subcomponent(modules = [MainModule::class])
interface MainSubComponent {

    fun inject(mainActivity: MainActivity)
    fun inject(menuActivity: MenuActivity)
}
