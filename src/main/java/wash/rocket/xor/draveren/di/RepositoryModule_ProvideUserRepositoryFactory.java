/*
 * Builds UserRepository through Dagger's Factory interface from four collaborators: the network
 * Api, an ApiMapper, the AppProvider and the SessionRepository. The constructor and create() only
 * store the providers. Each get() resolves all four and passes them to
 * RepositoryModule.provideUserRepository, whose result must not be null.
 */
package wash.rocket.xor.draveren.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.draveren.client.data.api.mapper.ApiMapper;

import wash.rocket.xor.draveren.business.providers.AppProvider;
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;
import wash.rocket.xor.draveren.business.repositories.user.UserRepository;
import wash.rocket.xor.draveren.data.api.Api;

public final class RepositoryModule_ProvideUserRepositoryFactory
    implements Factory<UserRepository> {
  private final RepositoryModule module;

  private final Provider<Api> apiProvider;

  private final Provider<ApiMapper> apiMapperProvider;

  private final Provider<AppProvider> appProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public RepositoryModule_ProvideUserRepositoryFactory(RepositoryModule module,
      Provider<Api> apiProvider, Provider<ApiMapper> apiMapperProvider,
      Provider<AppProvider> appProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.apiMapperProvider = apiMapperProvider;
    this.appProvider = appProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public UserRepository get() {
    // Nothing is cached here, so repeated get() calls build a new repository each time unless the
    // factory is wrapped, as DaggerAppComponent does with DoubleCheck.
    return provideInstance(module, apiProvider, apiMapperProvider, appProvider, sessionRepositoryProvider);
  }

  public static UserRepository provideInstance(RepositoryModule module,
      Provider<Api> apiProvider, Provider<ApiMapper> apiMapperProvider,
      Provider<AppProvider> appProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    // Dependencies are resolved in argument order before the module runs. In DaggerAppComponent
    // each is a DoubleCheck provider, so the first call can build the Retrofit chain behind Api
    // and the Preferences behind SessionRepository.
    return proxyProvideUserRepository(module, apiProvider.get(), apiMapperProvider.get(), appProvider.get(), sessionRepositoryProvider.get());
  }

  public static RepositoryModule_ProvideUserRepositoryFactory create(
      RepositoryModule module, Provider<Api> apiProvider,
      Provider<ApiMapper> apiMapperProvider, Provider<AppProvider> appProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new RepositoryModule_ProvideUserRepositoryFactory(module, apiProvider, apiMapperProvider, appProvider, sessionRepositoryProvider);
  }

  public static UserRepository proxyProvideUserRepository(RepositoryModule instance,
      Api api, ApiMapper apiMapper, AppProvider appProvider,
      SessionRepository sessionRepository) {
    // The module's result passes through checkNotNull, so a null repository fails here with a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideUserRepository(api, apiMapper, appProvider, sessionRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
