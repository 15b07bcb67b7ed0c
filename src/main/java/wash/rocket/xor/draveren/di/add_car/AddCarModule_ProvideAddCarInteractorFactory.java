/*
 * Supplies an AddCarInteractor by asking AddCarModule to build one from a SessionRepository and a
 * UserRepository. Both get and the static provideInstance end in proxyProvideAddCarInteractor,
 * which calls the module and rejects a null result. Each get pulls fresh values from both
 * providers and calls the module again; nothing is cached here.
 */
package wash.rocket.xor.draveren.di.add_car;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractor;
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;
import wash.rocket.xor.draveren.business.repositories.user.UserRepository;

public final class AddCarModule_ProvideAddCarInteractorFactory implements Factory<AddCarInteractor> {
  private final AddCarModule module;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public AddCarModule_ProvideAddCarInteractorFactory(AddCarModule module,
                    Provider<SessionRepository> sessionRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    // Only stores the module and providers, so building the factory resolves no dependency.
    this.module = module;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AddCarInteractor get() {
    // Delegates to the static path, so code holding just the module and providers gets the same
    // result without an instance.
    return provideInstance(module, sessionRepositoryProvider, userRepositoryProvider);
  }

  public static AddCarInteractor provideInstance(AddCarModule module,
      Provider<SessionRepository> sessionRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    // Session is resolved before user, both just before the module call; if a provider throws, the
    // module is never reached.
    return proxyProvideAddCarInteractor(module, sessionRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static AddCarModule_ProvideAddCarInteractorFactory create(AddCarModule module,
                    Provider<SessionRepository> sessionRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    return new AddCarModule_ProvideAddCarInteractorFactory(module, sessionRepositoryProvider, userRepositoryProvider);
  }

  public static AddCarInteractor proxyProvideAddCarInteractor(AddCarModule instance,
      SessionRepository sessionRepository, UserRepository userRepository) {
    // A null from the module throws NullPointerException with this message instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(instance.provideAddCarInteractor(sessionRepository, userRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
