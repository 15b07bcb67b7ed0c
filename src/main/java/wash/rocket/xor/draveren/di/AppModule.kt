/*
 * Supplies application-wide bindings from the Application it receives. The Context it provides
 * feeds both AppProvider and Preferences, and AppScope keeps each of the three bindings to one
 * instance per component.
 */
package wash.rocket.xor.draveren.di

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.business.providers.AppProviderImpl
import wash.rocket.xor.draveren.util.Preferences

@Module
class AppModule(private val application: Application) {

    @Provides
    @AppScope
    fun provideApplication(): Context {
        return application
    }

    @Provides
    @AppScope
    fun provideAppProvider(context: Context): AppProvider {
        return AppProviderImpl(context)
    }

    @Provides
    @AppScope
    fun providePreferences(context: Context): Preferences {
        return Preferences(context)
    }
}
