/*
 * Supplies a TryDemoInteractor built by LoginModule.provideTryDemoInteractor from a UserRepository
 * and a Preferences. get delegates to the static provideInstance, which resolves both providers
 * and calls proxyProvideTryDemoInteractor, where a null result is rejected. Nothing is cached
 * here; each get calls the module again.
 */
package wash.rocket.xor.draveren.di.login;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractor;
import wash.rocket.xor.draveren.business.repositories.user.UserRepository;
import wash.rocket.xor.draveren.util.Preferences;

public final class LoginModule_ProvideTryDemoInteractorFactory implements Factory<TryDemoInteractor> {
  private final LoginModule module;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The Preferences provider is resolved only when an interactor is requested.
   */
  private final Provider<Preferences> preferencesProvider;

  public LoginModule_ProvideTryDemoInteractorFactory(LoginModule module,
                    Provider<UserRepository> userRepositoryProvider,
                    Provider<Preferences> preferencesProvider) {
    this.module = module;
    this.userRepositoryProvider = userRepositoryProvider;
    // Only stores the providers; creating the factory touches neither the repository nor the
    // preferences.
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public TryDemoInteractor get() {
    return provideInstance(module, userRepositoryProvider, preferencesProvider);
  }

  public static TryDemoInteractor provideInstance(LoginModule module,
      Provider<UserRepository> userRepositoryProvider, Provider<Preferences> preferencesProvider) {
    // The user repository is resolved before preferences; a failure in either stops the module
    // call.
    return proxyProvideTryDemoInteractor(module, userRepositoryProvider.get(), preferencesProvider.get());
  }

  public static LoginModule_ProvideTryDemoInteractorFactory create(LoginModule module,
                    Provider<UserRepository> userRepositoryProvider,
                    Provider<Preferences> preferencesProvider) {
    return new LoginModule_ProvideTryDemoInteractorFactory(module, userRepositoryProvider, preferencesProvider);
  }

  public static TryDemoInteractor proxyProvideTryDemoInteractor(LoginModule instance,
      UserRepository userRepository, Preferences preferences) {
    // A null interactor throws NullPointerException with this message instead of reaching the
    // caller.
    return Preconditions.checkNotNull(instance.provideTryDemoInteractor(userRepository, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
