/*
 * Adapts AppModule.provideAppProvider to Dagger's Factory interface: get() fetches a Context from
 * the supplied provider and hands it to the module method. The static create, provideInstance and
 * proxy methods take the same path without needing a factory instance, and the proxy rejects a
 * null result.
 */
package wash.rocket.xor.draveren.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.providers.AppProvider;

public final class AppModule_ProvideAppProviderFactory
    implements Factory<AppProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppProviderFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppProvider get() {
    return provideInstance(module, contextProvider);
  }

  public static AppProvider provideInstance(AppModule module,
      Provider<Context> contextProvider) {
    return proxyProvideAppProvider(module, contextProvider.get());
  }

  public static AppModule_ProvideAppProviderFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAppProviderFactory(module, contextProvider);
  }

  public static AppProvider proxyProvideAppProvider(AppModule instance,
      Context context) {
    // Nothing is cached here, so every get() asks the module again; DaggerAppComponent wraps this
    // factory in DoubleCheck to keep a single instance.
    return Preconditions.checkNotNull(instance.provideAppProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
