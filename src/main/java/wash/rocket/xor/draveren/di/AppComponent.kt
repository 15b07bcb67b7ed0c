/*
 * Root Dagger graph built from the app, repository and API modules. It exposes bindings that other
 * code reads directly, and it creates the login, add-car and main subcomponents, which can use its
 * bindings.
 */
package wash.rocket.xor.draveren.di

import dagger.Component
import retrofit2.Retrofit
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.data.api.Api
import wash.rocket.xor.draveren.di.add_car.AddCarModule
import wash.rocket.xor.draveren.di.add_car.AddCarSubcomponent
import wash.rocket.xor.draveren.di.api.ApiModule
import wash.rocket.xor.draveren.di.login.LoginModule
import wash.rocket.xor.draveren.di.login.LoginSubcomponent
import wash.rocket.xor.draveren.di.main.MainModule
import wash.rocket.xor.draveren.di.main.MainSubComponent
import wash.rocket.xor.draveren.util.Preferences

/**
 * Bindings marked AppScope are created once per instance of this component.
 */
@AppScope
@Component(
        modules = [
            AppModule::class,
            RepositoryModule::class,
            ApiModule::class]
)
interface AppComponent {

    val api: Api

    val sessionRepository: SessionRepository

    val preferences: Preferences

    val retrofit: Retrofit

    /**
     * Each plus method builds a new subcomponent from the module passed in, and ComponentProvider
     * caches the result.
     */
    fun plusLoginSubComponent(loginModule: LoginModule): LoginSubcomponent

    fun plusAddCarSubComponent(addCarModule: AddCarModule) : AddCarSubcomponent

    fun plusMainSubComponent(mainModule: MainModule) : MainSubComponent
}
