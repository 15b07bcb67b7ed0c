/*
 * Writes an AddCarInteractor into AddCarActivity's addCarInteractor field. injectMembers asks the
 * stored Provider for one value per call and hands it to the static injectAddCarInteractor, which
 * does only the assignment. That static form also serves callers that have an interactor without a
 * provider.
 */
package wash.rocket.xor.draveren.ui.login.sign_in.add_car;

import dagger.MembersInjector;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractor;

/**
 * Dagger members injector for AddCarActivity: assigns its @Inject field directly, so that field
 * must stay non-private.
 */
public final class AddCarActivity_MembersInjector implements MembersInjector<AddCarActivity> {
  private final Provider<AddCarInteractor> addCarInteractorProvider;

  public AddCarActivity_MembersInjector(Provider<AddCarInteractor> addCarInteractorProvider) {
    this.addCarInteractorProvider = addCarInteractorProvider;
  }

  public static MembersInjector<AddCarActivity> create(Provider<AddCarInteractor> addCarInteractorProvider) {
    return new AddCarActivity_MembersInjector(addCarInteractorProvider);
  }

  @Override
  public void injectMembers(AddCarActivity instance) {
    // Any exception the provider throws reaches the caller before the field is touched.
    injectAddCarInteractor(instance, addCarInteractorProvider.get());
  }

  public static void injectAddCarInteractor(AddCarActivity instance, AddCarInteractor addCarInteractor) {
    instance.addCarInteractor = addCarInteractor;
  }
}
