/*
 * Injects the welcome, sign-in, sign-in finish and try-demo activities from LoginModule;
 * activities injected by one subcomponent instance share its LoginScope objects, so the login
 * interactor and its pin-code timer carry across those screens.
 */
package wash.rocket.xor.draveren.di.login

import dagger.Subcomponent

import talremex.fedka27.github.com.statisticscash.di.main.LoginScope

import wash.rocket.xor.draveren.ui.login.WelcomeActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity

@LoginScope
@Subcomponent(modules = [LoginModule::class])
interface LoginSubcomponent {

    fun inject(welcomeActivity: WelcomeActivity)
    fun inject(signInActivity: SignInActivity)
    fun inject(signInFinishActivity: SignInFinishActivity)
    fun inject(tryDemoActivity: TryDemoActivity)
}
