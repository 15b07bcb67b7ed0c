/*
 * Supplies the add-car screen's interactor, built from the session and user repositories that the
 * parent component must provide; the scope keeps one instance per AddCarSubcomponent.
 */
package wash.rocket.xor.draveren.di.add_car

import dagger.Module
import dagger.Provides

import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractor
import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractorImpl
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.business.repositories.user.UserRepository

@Module
class AddCarModule {

    @Provides
    @AddCarScope
    fun provideAddCarInteractor(
        sessionRepository: SessionRepository,
        userRepository: UserRepository
    ): AddCarInteractor =
        AddCarInteractorImpl(sessionRepository, userRepository)
}
