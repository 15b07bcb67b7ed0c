/*
 * Puts a TryDemoInteractor into TryDemoActivity's interactor field. injectMembers takes one value
 * from the stored Provider per call and passes it on to the static injectInteractor, which only
 * assigns it. The static method can also be called directly with an interactor already at hand.
 */
package wash.rocket.xor.draveren.ui.login.try_demo;

import dagger.MembersInjector;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractor;

/**
 * Dagger members injector for TryDemoActivity: assigns its @Inject field directly, so that field
 * must stay non-private.
 */
public final class TryDemoActivity_MembersInjector implements MembersInjector<TryDemoActivity> {
  private final Provider<TryDemoInteractor> interactorProvider;

  public TryDemoActivity_MembersInjector(Provider<TryDemoInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<TryDemoActivity> create(Provider<TryDemoInteractor> interactorProvider) {
    return new TryDemoActivity_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(TryDemoActivity instance) {
    // The provider's scope decides whether each activity gets a fresh interactor.
    injectInteractor(instance, interactorProvider.get());
  }

  public static void injectInteractor(TryDemoActivity instance, TryDemoInteractor interactor) {
    instance.interactor = interactor;
  }
}
