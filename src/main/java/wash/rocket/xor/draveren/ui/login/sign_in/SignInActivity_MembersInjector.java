/*
 * Fills SignInActivity's loginInteractor from a Provider. Each injectMembers call takes one value
 * from the provider and writes it straight into the field. The static injectLoginInteractor does
 * only the assignment, so a caller that already holds an interactor can set it without a provider.
 */
package wash.rocket.xor.draveren.ui.login.sign_in;

import dagger.MembersInjector;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor;

/**
 * Dagger members injector for SignInActivity: assigns its @Inject field directly, so that field
 * must stay non-private.
 */
public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final Provider<LoginInteractor> loginInteractorProvider;

  public SignInActivity_MembersInjector(Provider<LoginInteractor> loginInteractorProvider) {
    this.loginInteractorProvider = loginInteractorProvider;
  }

  public static MembersInjector<SignInActivity> create(Provider<LoginInteractor> loginInteractorProvider) {
    return new SignInActivity_MembersInjector(loginInteractorProvider);
  }

  @Override
  public void injectMembers(SignInActivity instance) {
    // Whether repeated calls hand out the same LoginInteractor depends on the provider's scope,
    // not on this class.
    injectLoginInteractor(instance, loginInteractorProvider.get());
  }

  public static void injectLoginInteractor(SignInActivity instance, LoginInteractor loginInteractor) {
    instance.loginInteractor = loginInteractor;
  }
}
