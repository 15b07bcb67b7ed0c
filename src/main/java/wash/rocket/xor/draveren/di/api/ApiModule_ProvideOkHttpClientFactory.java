/*
 * Builds the OkHttpClient by passing an HttpLoggingInterceptor from its provider to
 * ApiModule.provideOkHttpClient. get delegates to the static provideInstance, which resolves the
 * interceptor and calls proxyProvideOkHttpClient, where a null client is rejected.
 */
package wash.rocket.xor.draveren.di.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module,
                    Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    // Keeps the provider, not the interceptor, so the interceptor is resolved only when a client
    // is built.
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, loggingInterceptorProvider);
  }

  public static OkHttpClient provideInstance(ApiModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    // The interceptor is fetched anew on each call; if the provider throws, the module is never
    // called.
    return proxyProvideOkHttpClient(module, loggingInterceptorProvider.get());
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
                    Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(module, loggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(ApiModule instance,
      HttpLoggingInterceptor loggingInterceptor) {
    // A null client from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
