/*
 * Supplies the LoginInteractor that LoginModule.provideSignInInteractor builds from a
 * UserRepository, a SessionRepository, an AppProvider and a PhoneNumberUtil. Each dependency comes
 * from its own provider held in a field. get hands all four providers to provideInstance, which
 * resolves them and calls proxyProvideSignInInteractor. There, a null interactor is rejected
 * rather than injected, and nothing is cached between calls.
 */
package wash.rocket.xor.draveren.di.login;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor;
import wash.rocket.xor.draveren.business.providers.AppProvider;
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;
import wash.rocket.xor.draveren.business.repositories.user.UserRepository;

public final class LoginModule_ProvideSignInInteractorFactory implements Factory<LoginInteractor> {
  private final LoginModule module;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * Holds a provider of AppProvider, not the AppProvider itself; it is resolved only when an
   * interactor is built.
   */
  private final Provider<AppProvider> appProvider;

  /**
   * Resolved last of the four, after both repositories and the app provider.
   */
  private final Provider<PhoneNumberUtil> phoneNumberUtilProvider;

  public LoginModule_ProvideSignInInteractorFactory(LoginModule module,
                    Provider<UserRepository> userRepositoryProvider,
                    Provider<SessionRepository> sessionRepositoryProvider,
                    Provider<AppProvider> appProvider,
                    Provider<PhoneNumberUtil> phoneNumberUtilProvider) {
    this.module = module;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.appProvider = appProvider;
    // The constructor only stores its arguments, so no dependency is resolved until get runs.
    this.phoneNumberUtilProvider = phoneNumberUtilProvider;
  }

  @Override
  public LoginInteractor get() {
    // Passes the providers rather than their values, so resolution happens only inside
    // provideInstance.
    return provideInstance(module, userRepositoryProvider, sessionRepositoryProvider, appProvider, phoneNumberUtilProvider);
  }

  public static LoginInteractor provideInstance(LoginModule module,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider, Provider<AppProvider> appProvider,
      Provider<PhoneNumberUtil> phoneNumberUtilProvider) {
    // Resolves the providers left to right: user repository, session repository, app provider,
    // phone number util. The first one to throw stops the rest and skips the module call.
    return proxyProvideSignInInteractor(module, userRepositoryProvider.get(), sessionRepositoryProvider.get(), appProvider.get(), phoneNumberUtilProvider.get());
  }

  public static LoginModule_ProvideSignInInteractorFactory create(LoginModule module,
                    Provider<UserRepository> userRepositoryProvider,
                    Provider<SessionRepository> sessionRepositoryProvider,
                    Provider<AppProvider> appProvider,
                    Provider<PhoneNumberUtil> phoneNumberUtilProvider) {
    // Returns a new factory on each call, with arguments in the same order as the constructor.
    return new LoginModule_ProvideSignInInteractorFactory(module, userRepositoryProvider, sessionRepositoryProvider, appProvider, phoneNumberUtilProvider);
  }

  public static LoginInteractor proxyProvideSignInInteractor(LoginModule instance,
      UserRepository userRepository, SessionRepository sessionRepository, AppProvider appProvider,
      PhoneNumberUtil phoneNumberUtil) {
    // A null result throws NullPointerException with this message, so get never returns null.
    return Preconditions.checkNotNull(instance.provideSignInInteractor(userRepository, sessionRepository, appProvider, phoneNumberUtil), "Cannot return null from a non-@Nullable @Provides method");
  }
}
