/*
 * Supplies a PhoneNumberUtil by passing an Android Context from its provider to
 * LoginModule.providePhoneNumberUtil. get goes through provideInstance, which resolves the
 * context, and then through proxyProvidePhoneNumberUtil, which calls the module and rejects null.
 */
package wash.rocket.xor.draveren.di.login;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import javax.inject.Provider;

public final class LoginModule_ProvidePhoneNumberUtilFactory implements Factory<PhoneNumberUtil> {
  private final LoginModule module;

  private final Provider<Context> contextProvider;

  public LoginModule_ProvidePhoneNumberUtilFactory(LoginModule module,
                    Provider<Context> contextProvider) {
    this.module = module;
    // The context provider is stored unresolved, so no Context is needed to create the factory.
    this.contextProvider = contextProvider;
  }

  @Override
  public PhoneNumberUtil get() {
    return provideInstance(module, contextProvider);
  }

  public static PhoneNumberUtil provideInstance(LoginModule module,
      Provider<Context> contextProvider) {
    // The Context is fetched on every call, and each get then asks the module to build with it.
    return proxyProvidePhoneNumberUtil(module, contextProvider.get());
  }

  public static LoginModule_ProvidePhoneNumberUtilFactory create(LoginModule module,
                    Provider<Context> contextProvider) {
    return new LoginModule_ProvidePhoneNumberUtilFactory(module, contextProvider);
  }

  public static PhoneNumberUtil proxyProvidePhoneNumberUtil(LoginModule instance, Context context) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providePhoneNumberUtil(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
