/*
 * Wraps one AppModule and hands out its application Context on each get, through get, then
 * provideInstance, then proxyProvideApplication. The static forms let a caller get the Context
 * without building a factory.
 */
package wash.rocket.xor.draveren.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the Application held by the module as the app-wide Context.
 */
public final class AppModule_ProvideApplicationFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(AppModule module) {
    return proxyProvideApplication(module);
  }

  public static AppModule_ProvideApplicationFactory create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }

  public static Context proxyProvideApplication(AppModule instance) {
    // A null from provideApplication fails right here with a NullPointerException carrying this
    // message, so it never reaches an injection site.
    return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
