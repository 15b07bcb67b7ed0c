/*
 * Builds the Retrofit instance by handing a Gson and an OkHttpClient, each from its own provider,
 * to ApiModule.provideRetrofit. The path runs from get through provideInstance, which resolves
 * both providers, to proxyProvideRetrofit, which rejects a null result.
 */
package wash.rocket.xor.draveren.di.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideRetrofitFactory(ApiModule module, Provider<Gson> gsonProvider,
                    Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    // Both providers are kept unresolved until get runs.
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, gsonProvider, clientProvider);
  }

  public static Retrofit provideInstance(ApiModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> clientProvider) {
    // Gson is resolved before the client, so if both providers fail, the Gson error is the one
    // seen.
    return proxyProvideRetrofit(module, gsonProvider.get(), clientProvider.get());
  }

  public static ApiModule_ProvideRetrofitFactory create(ApiModule module, Provider<Gson> gsonProvider,
                    Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideRetrofitFactory(module, gsonProvider, clientProvider);
  }

  public static Retrofit proxyProvideRetrofit(ApiModule instance, Gson gson, OkHttpClient client) {
    // A null Retrofit from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideRetrofit(gson, client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
