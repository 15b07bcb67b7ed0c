/*
 * Provides the sign-in flow's collaborators: the login interactor, the try-demo interactor and a
 * phone-number parser that the login interactor receives. All are LoginScope, so each
 * LoginSubcomponent builds them once and the activities it injects share the same instances;
 * repositories, AppProvider, Preferences and Context must come from the parent component.
 */
package wash.rocket.xor.draveren.di.login

import android.content.Context

import dagger.Module
import dagger.Provides

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import talremex.fedka27.github.com.statisticscash.di.main.LoginScope

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor
import wash.rocket.xor.draveren.business.interactors.login.LoginInteractorImpl
import wash.rocket.xor.draveren.business.interactors.login.PinCodeTimerTask
import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractor
import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractorImpl
import wash.rocket.xor.draveren.business.providers.AppProvider
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository
import wash.rocket.xor.draveren.business.repositories.user.UserRepository
import wash.rocket.xor.draveren.util.Preferences

@Module
class LoginModule {

    @Provides
    @LoginScope
    fun provideSignInInteractor(
        userRepository: UserRepository,
        sessionRepository: SessionRepository,
        appProvider: AppProvider,
        phoneNumberUtil: PhoneNumberUtil
    ): LoginInteractor =
        LoginInteractorImpl(
            sessionRepository,
            userRepository,
            appProvider,
            phoneNumberUtil,
            PinCodeTimerTask()
        )

    @Provides
    @LoginScope
    fun provideTryDemoInteractor(
        userRepository: UserRepository,
        preferences: Preferences
    ): TryDemoInteractor =
        TryDemoInteractorImpl(userRepository, preferences)

    @Provides
    @LoginScope
    fun providePhoneNumberUtil(context: Context): PhoneNumberUtil {
        return PhoneNumberUtil.createInstance(context)
    }
}
