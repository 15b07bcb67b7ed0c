/*
 * Global holder for the Dagger graph. init must run first with the Application. After that,
 * getAppComponent returns the root component, and the nested Login, AddCar and Main objects each
 * build their subcomponent from it on first access and then reuse it.
 */
package wash.rocket.xor.draveren.di

import android.app.Application
import wash.rocket.xor.draveren.di.add_car.AddCarModule
import wash.rocket.xor.draveren.di.add_car.AddCarSubcomponent
import wash.rocket.xor.draveren.di.api.ApiModule
import wash.rocket.xor.draveren.di.login.LoginModule
import wash.rocket.xor.draveren.di.login.LoginSubcomponent
import wash.rocket.xor.draveren.di.main.MainModule
import wash.rocket.xor.draveren.di.main.MainSubComponent

object ComponentProvider{

    private var appComponent: AppComponent? = null

    /**
     * Builds a fresh graph on each call, so a second call replaces the root while any
     * subcomponents already cached stay bound to the old one.
     */
    fun init(application: Application) {
        appComponent = DaggerAppComponent
                .builder()
                .appModule(AppModule(application))
                .apiModule(ApiModule())
                .build()
    }

    /**
     * The non-null assertion throws NullPointerException if init has not run yet.
     */
    fun getAppComponent() = appComponent!!

    object Login {

        private var loginSubComponent: LoginSubcomponent? = null

        /**
         * Created from the current root component on first access, then returned unchanged on
         * every later access.
         */
        val loginSubcomponent: LoginSubcomponent get() {
            if (loginSubComponent == null) {
                loginSubComponent = ComponentProvider.getAppComponent().plusLoginSubComponent(LoginModule())
            }
            return loginSubComponent!!
        }
    }

    object AddCar {

        private var addCarSubComponent: AddCarSubcomponent? = null

        /**
         * Same lazy caching as Login, and nothing in this file resets the cached value.
         */
        val addCarComponent: AddCarSubcomponent get() {
            if (addCarSubComponent == null) {
                addCarSubComponent = ComponentProvider.getAppComponent().plusAddCarSubComponent(AddCarModule())
            }
            return addCarSubComponent!!
        }
    }

    object Main {

        private var mainSubComponent: MainSubComponent? = null

        /**
         * Same lazy caching as Login, built from MainModule.
         */
        val mainComponent: MainSubComponent get() {
            if (mainSubComponent == null) {
                mainSubComponent = ComponentProvider.getAppComponent().plusMainSubComponent(MainModule())
            }
            return mainSubComponent!!
        }
    }
}
