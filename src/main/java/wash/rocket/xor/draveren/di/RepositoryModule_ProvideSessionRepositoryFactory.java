/*
 * Supplies SessionRepository through Dagger's Factory interface by passing a Preferences object to
 * RepositoryModule.provideSessionRepository. The Preferences is fetched from the injected provider
 * only when get() runs, so constructing the factory builds nothing.
 */
package wash.rocket.xor.draveren.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;
import wash.rocket.xor.draveren.util.Preferences;

public final class RepositoryModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final RepositoryModule module;

  private final Provider<Preferences> preferencesProvider;

  public RepositoryModule_ProvideSessionRepositoryFactory(RepositoryModule module,
      Provider<Preferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SessionRepository get() {
    return provideInstance(module, preferencesProvider);
  }

  public static SessionRepository provideInstance(RepositoryModule module,
      Provider<Preferences> preferencesProvider) {
    // In DaggerAppComponent the Preferences provider is itself a DoubleCheck fed by the
    // application Context, so the first call here may also create Preferences.
    return proxyProvideSessionRepository(module, preferencesProvider.get());
  }

  public static RepositoryModule_ProvideSessionRepositoryFactory create(
      RepositoryModule module, Provider<Preferences> preferencesProvider) {
    return new RepositoryModule_ProvideSessionRepositoryFactory(module, preferencesProvider);
  }

  public static SessionRepository proxyProvideSessionRepository(
      RepositoryModule instance, Preferences preferences) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSessionRepository(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
