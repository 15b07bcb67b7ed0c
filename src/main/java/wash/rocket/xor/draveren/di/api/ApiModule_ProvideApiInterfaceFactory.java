/*
 * Builds the Api interface by handing a Retrofit instance from its provider to
 * ApiModule.provideApiInterface. The path runs from get through provideInstance to
 * proxyProvideApiInterface, which calls the module and rejects a null result.
 */
package wash.rocket.xor.draveren.di.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import wash.rocket.xor.draveren.data.api.Api;

public final class ApiModule_ProvideApiInterfaceFactory implements Factory<Api> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideApiInterfaceFactory(ApiModule module,
                    Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Api get() {
    return provideInstance(module, retrofitProvider);
  }

  public static Api provideInstance(ApiModule module, Provider<Retrofit> retrofitProvider) {
    // The Retrofit provider is asked on every call, so whether Retrofit is shared is decided by
    // that provider.
    return proxyProvideApiInterface(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideApiInterfaceFactory create(ApiModule module,
                    Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideApiInterfaceFactory(module, retrofitProvider);
  }

  public static Api proxyProvideApiInterface(ApiModule instance, Retrofit retrofit) {
    // A null Api from the module throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideApiInterface(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
