/*
 * Fills a MenuActivity's sessionRepository field: injectMembers fetches a SessionRepository from
 * the provider passed at construction and hands it to the static injectSessionRepository, which
 * just assigns the field.
 */
package wash.rocket.xor.draveren.ui.main.menu;

import dagger.MembersInjector;

import javax.inject.Provider;

import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;

public final class MenuActivity_MembersInjector implements MembersInjector<MenuActivity> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public MenuActivity_MembersInjector(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  public static MembersInjector<MenuActivity> create(Provider<SessionRepository> sessionRepositoryProvider) {
    return new MenuActivity_MembersInjector(sessionRepositoryProvider);}

  @Override
  public void injectMembers(MenuActivity instance) {
    // The provider is asked anew on every call, so whether instances are shared depends on that
    // provider.
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static void injectSessionRepository(MenuActivity instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
