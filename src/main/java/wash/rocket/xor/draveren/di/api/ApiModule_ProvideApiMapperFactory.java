/*
 * Produces an ApiMapper straight from ApiModule.provideApiMapper, which takes no arguments, so the
 * factory keeps only the module.
 */
package wash.rocket.xor.draveren.di.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.draveren.client.data.api.mapper.ApiMapper;

public final class ApiModule_ProvideApiMapperFactory implements Factory<ApiMapper> {
  private final ApiModule module;

  public ApiModule_ProvideApiMapperFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ApiMapper get() {
    return provideInstance(module);
  }

  public static ApiMapper provideInstance(ApiModule module) {
    // No provider is involved, so this path does nothing but pass the module on.
    return proxyProvideApiMapper(module);
  }

  public static ApiModule_ProvideApiMapperFactory create(ApiModule module) {
    return new ApiModule_ProvideApiMapperFactory(module);
  }

  public static ApiMapper proxyProvideApiMapper(ApiModule instance) {
    // The module is asked again on each call; a null result throws NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.provideApiMapper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
