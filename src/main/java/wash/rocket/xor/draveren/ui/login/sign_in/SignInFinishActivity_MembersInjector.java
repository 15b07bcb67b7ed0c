/*
 * Sets SignInFinishActivity's loginInteractor by asking the stored Provider once for each
 * injectMembers call. The static injectLoginInteractor is the bare field write, usable with an
 * interactor obtained elsewhere. The instance form only adds the provider lookup in front of it.
 */
package wash.rocket.xor.draveren.ui.login.sign_in;

import dagger.MembersInjector;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor;

/**
 * Dagger members injector for SignInFinishActivity: assigns its @Inject field directly, so that
 * field must stay non-private.
 */
public final class SignInFinishActivity_MembersInjector implements MembersInjector<SignInFinishActivity> {
  private final Provider<LoginInteractor> loginInteractorProvider;

  public SignInFinishActivity_MembersInjector(Provider<LoginInteractor> loginInteractorProvider) {
    this.loginInteractorProvider = loginInteractorProvider;
  }

  public static MembersInjector<SignInFinishActivity> create(Provider<LoginInteractor> loginInteractorProvider) {
    return new SignInFinishActivity_MembersInjector(loginInteractorProvider);
  }

  @Override
  public void injectMembers(SignInFinishActivity instance) {
    // A new instance or a shared one, as the provider's scope decides; this class caches nothing.
    injectLoginInteractor(instance, loginInteractorProvider.get());
  }

  public static void injectLoginInteractor(SignInFinishActivity instance, LoginInteractor loginInteractor) {
    instance.loginInteractor = loginInteractor;
  }
}
