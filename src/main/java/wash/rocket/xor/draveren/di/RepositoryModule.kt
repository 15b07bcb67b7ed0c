/*
 * Binds the repository interfaces to their implementations, each held once per AppComponent.
 * SessionRepository is built from Preferences and is also injected into UserRepository, so both
 * share one session repository instance.
 */
package wash.rocket.xor.draveren.di

import dagger.Module
import dagger.Provides
import me.draveren.client.data.api.mapper.ApiMapper
import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.business.repositories.session.SessionRepositoryImpl
import wash.rocket.xor.draveren.business.repositories.user.UserRepository
import wash.rocket.xor.draveren.business.repositories.user.UserRepositoryImpl
import wash.rocket.xor.draveren.data.api.Api
import wash.rocket.xor.draveren.util.Preferences

@Module
class RepositoryModule {

    @AppScope
    @Provides
    fun provideUserRepository(api: Api, apiMapper: ApiMapper, appProvider: AppProvider, sessionRepository: SessionRepository): UserRepository {
        return UserRepositoryImpl(api, apiMapper, appProvider, sessionRepository)
    }

    @AppScope
    @Provides
    fun provideSessionRepository(preferences: Preferences): SessionRepository {
        return SessionRepositoryImpl(preferences)
    }
}
