/*
 * Adapts AppModule.providePreferences to Dagger's Factory interface: each get() reads a Context
 * from the injected provider, passes it to the module and returns the Preferences it builds. The
 * static helpers let callers take the same path without a factory object.
 */
package wash.rocket.xor.draveren.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import wash.rocket.xor.draveren.util.Preferences;

public final class AppModule_ProvidePreferencesFactory
    implements Factory<Preferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidePreferencesFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Preferences get() {
    return provideInstance(module, contextProvider);
  }

  public static Preferences provideInstance(AppModule module,
      Provider<Context> contextProvider) {
    return proxyProvidePreferences(module, contextProvider.get());
  }

  public static AppModule_ProvidePreferencesFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidePreferencesFactory(module, contextProvider);
  }

  public static Preferences proxyProvidePreferences(AppModule instance,
      Context context) {
    // A null from the module ends in a NullPointerException with this message instead of a null
    // being injected downstream.
    return Preconditions.checkNotNull(instance.providePreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
