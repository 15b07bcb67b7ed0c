/*
 * Assembles the application-wide object graph and hands out its pieces. Builder collects the three
 * modules, build() constructs the component, and initialize wires the factory providers in
 * dependency order, each wrapped in DoubleCheck so that it yields one shared instance per
 * component. Accessor methods read from these providers. The plus methods create inner
 * subcomponents that use the parent's providers directly, add their own interactor providers, and
 * set fields on the activities passed to inject.
 */
package wash.rocket.xor.draveren.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import javax.inject.Provider;

import me.draveren.client.data.api.mapper.ApiMapper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import wash.rocket.xor.draveren.business.interactors.add_car.AddCarInteractor;
import wash.rocket.xor.draveren.business.interactors.login.LoginInteractor;
import wash.rocket.xor.draveren.business.interactors.try_demo.TryDemoInteractor;
import wash.rocket.xor.draveren.business.providers.AppProvider;
import wash.rocket.xor.draveren.business.repositories.session.SessionRepository;
import wash.rocket.xor.draveren.business.repositories.user.UserRepository;
import wash.rocket.xor.draveren.data.api.Api;
import wash.rocket.xor.draveren.di.add_car.AddCarModule;
import wash.rocket.xor.draveren.di.add_car.AddCarModule_ProvideAddCarInteractorFactory;
import wash.rocket.xor.draveren.di.add_car.AddCarSubcomponent;
import wash.rocket.xor.draveren.di.api.ApiModule;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideApiInterfaceFactory;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideApiMapperFactory;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideGsonFactory;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideLoggingInterceptorFactory;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideOkHttpClientFactory;
import wash.rocket.xor.draveren.di.api.ApiModule_ProvideRetrofitFactory;
import wash.rocket.xor.draveren.di.login.LoginModule;
import wash.rocket.xor.draveren.di.login.LoginModule_ProvidePhoneNumberUtilFactory;
import wash.rocket.xor.draveren.di.login.LoginModule_ProvideSignInInteractorFactory;
import wash.rocket.xor.draveren.di.login.LoginModule_ProvideTryDemoInteractorFactory;
import wash.rocket.xor.draveren.di.login.LoginSubcomponent;
import wash.rocket.xor.draveren.di.main.MainModule;
import wash.rocket.xor.draveren.di.main.MainSubComponent;
import wash.rocket.xor.draveren.ui.login.WelcomeActivity;
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity;
import wash.rocket.xor.draveren.ui.login.sign_in.SignInActivity_MembersInjector;
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity;
import wash.rocket.xor.draveren.ui.login.sign_in.SignInFinishActivity_MembersInjector;
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity;
import wash.rocket.xor.draveren.ui.login.sign_in.add_car.AddCarActivity_MembersInjector;
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity;
import wash.rocket.xor.draveren.ui.login.try_demo.TryDemoActivity_MembersInjector;
import wash.rocket.xor.draveren.ui.main.MainActivity;
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity;
import wash.rocket.xor.draveren.ui.main.menu.MenuActivity_MembersInjector;
import wash.rocket.xor.draveren.util.Preferences;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every provider field below is a DoubleCheck wrapper: the first get() runs the module method,
   * and later calls return that same object for the life of this component.
   */
  private Provider<Context> provideApplicationProvider;

  private Provider<Preferences> providePreferencesProvider;

  private Provider<SessionRepository> provideSessionRepositoryProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<Api> provideApiInterfaceProvider;

  private Provider<ApiMapper> provideApiMapperProvider;

  private Provider<AppProvider> provideAppProvider;

  private Provider<UserRepository> provideUserRepositoryProvider;

  /**
   * Private, so a component only comes from Builder.build(), which ensures all three modules are
   * non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Order matters here: each create call captures provider fields assigned by earlier lines, and
    // a field referenced before its assignment would be captured as null. For example,
    // OkHttpClient takes the logging interceptor from the line above, Retrofit takes Gson and
    // OkHttpClient, and Api takes Retrofit.
    this.provideGsonProvider = DoubleCheck.provider(ApiModule_ProvideGsonFactory.create(builder.apiModule));
    this.provideLoggingInterceptorProvider = DoubleCheck.provider(ApiModule_ProvideLoggingInterceptorFactory.create(builder.apiModule));
    this.provideOkHttpClientProvider = DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create(builder.apiModule, provideLoggingInterceptorProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(ApiModule_ProvideRetrofitFactory.create(builder.apiModule, provideGsonProvider, provideOkHttpClientProvider));
    this.provideApiInterfaceProvider = DoubleCheck.provider(ApiModule_ProvideApiInterfaceFactory.create(builder.apiModule, provideRetrofitProvider));
    // The application Context feeds both Preferences and AppProvider, so both receive the one
    // Context object this provider caches.
    this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));
    this.providePreferencesProvider = DoubleCheck.provider(AppModule_ProvidePreferencesFactory.create(builder.appModule, provideApplicationProvider));
    // SessionRepository is built from Preferences, so this assignment must come after the
    // Preferences provider.
    this.provideSessionRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideSessionRepositoryFactory.create(builder.repositoryModule, providePreferencesProvider));
    this.provideApiMapperProvider = DoubleCheck.provider(ApiModule_ProvideApiMapperFactory.create(builder.apiModule));
    this.provideAppProvider = DoubleCheck.provider(AppModule_ProvideAppProviderFactory.create(builder.appModule, provideApplicationProvider));
    // UserRepository needs Api, ApiMapper, AppProvider and SessionRepository, so this assignment
    // has to come after all four; nothing is constructed yet, it is only wired.
    this.provideUserRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideUserRepositoryFactory.create(builder.repositoryModule, provideApiInterfaceProvider, provideApiMapperProvider, provideAppProvider, provideSessionRepositoryProvider));
  }

  @Override
  public Api getApi() {
    // Nothing is created until the first call. That call builds Retrofit, which pulls in Gson, the
    // OkHttpClient and its logging interceptor, and then the Api interface.
    return provideApiInterfaceProvider.get();
  }

  @Override
  public Preferences getPreferences() {
    return providePreferencesProvider.get();
  }

  @Override
  public SessionRepository getSessionRepository() {
    // Returns the same SessionRepository that MenuActivity, UserRepository and the sign-in and
    // add-car interactors receive, since they all read this one DoubleCheck provider.
    return provideSessionRepositoryProvider.get();
  }

  @Override
  public Retrofit getRetrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public LoginSubcomponent plusLoginSubComponent(LoginModule module) {
    // Each call makes a fresh subcomponent with its own DoubleCheck providers. Its interactors are
    // therefore shared only among activities injected through that instance, while the parent's
    // objects are shared across all subcomponents.
    return new LoginSubcomponentImpl(module);
  }

  @Override
  public AddCarSubcomponent plusAddCarSubComponent(AddCarModule module) {
    return new AddCarSubcomponentImpl(module);
  }

  @Override
  public MainSubComponent plusMainSubComponent(MainModule module) {
    return new MainSubComponentImpl(module);
  }

  /**
   * apiModule and repositoryModule are optional and default to new instances. appModule has no
   * default and must be supplied.
   */
  public static final class Builder {
    private ApiModule apiModule;

    private AppModule appModule;

    private RepositoryModule repositoryModule;

    private Builder() {
    }

    public AppComponent build() {
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (appModule == null) {
        // AppModule is never created here, so calling build() without appModule(...) fails with an
        // IllegalStateException naming the class.
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Each setter rejects null at once with a NullPointerException, so the null checks in
      // build() only catch modules that were never set.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }

  /**
   * Declares no providers of its own and reads SessionRepository straight from the enclosing
   * component.
   */
  private final class MainSubComponentImpl implements MainSubComponent {
    private MainSubComponentImpl(MainModule module) {
    }

    @Override
    public void inject(MainActivity activity) {
    }

    @Override
    public void inject(MenuActivity activity) {
      injectMenuActivity(activity);
    }

    private MenuActivity injectMenuActivity(MenuActivity instance) {
      // MenuActivity receives the app-wide SessionRepository singleton, the same object the
      // sign-in and add-car interactors are built with.
      MenuActivity_MembersInjector.injectSessionRepository(instance, provideSessionRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Holds an AddCarInteractor provider scoped to this subcomponent instance, built from the
   * parent's SessionRepository and UserRepository providers.
   */
  private final class AddCarSubcomponentImpl implements AddCarSubcomponent {
    private Provider<AddCarInteractor> provideAddCarInteractorProvider;

    private AddCarModule addCarModule;

    private AddCarSubcomponentImpl(AddCarModule addCarModule) {
      initialize(addCarModule);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AddCarModule addCarModule) {
      // checkNotNull makes a null module fail when the subcomponent is created rather than at the
      // first inject.
      this.addCarModule = Preconditions.checkNotNull(addCarModule);
      this.provideAddCarInteractorProvider = DoubleCheck.provider(AddCarModule_ProvideAddCarInteractorFactory.create(addCarModule, provideSessionRepositoryProvider, provideUserRepositoryProvider));
    }

    @Override
    public void inject(AddCarActivity activity) {
      injectAddCarActivity(activity);
    }

    private AddCarActivity injectAddCarActivity(AddCarActivity instance) {
      // The interactor is created on the first inject, and the same one is handed to any later
      // AddCarActivity injected through this subcomponent.
      AddCarActivity_MembersInjector.injectAddCarInteractor(instance, provideAddCarInteractorProvider.get());
      return instance;
    }
  }

  /**
   * Injects the sign-in and try-demo activities from two interactor providers scoped to this
   * subcomponent instance; WelcomeActivity takes no fields.
   */
  private final class LoginSubcomponentImpl implements LoginSubcomponent {
    private Provider<LoginInteractor> provideSignInInteractorProvider;

    private Provider<TryDemoInteractor> provideTryDemoInteractorProvider;

    private LoginModule loginModule;

    private LoginSubcomponentImpl(LoginModule loginModule) {
      initialize(loginModule);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      // PhoneNumberUtil must be wired before the sign-in interactor, which captures this provider.
      // The field is declared further down, but only the assignment order inside initialize
      // counts.
      this.providePhoneNumberUtilProvider = DoubleCheck.provider(LoginModule_ProvidePhoneNumberUtilFactory.create(loginModule, provideApplicationProvider));
      this.provideSignInInteractorProvider = DoubleCheck.provider(LoginModule_ProvideSignInInteractorFactory.create(loginModule, provideUserRepositoryProvider, provideSessionRepositoryProvider, provideAppProvider, providePhoneNumberUtilProvider));
      // Unlike the sign-in interactor, the try-demo interactor is given Preferences directly
      // rather than SessionRepository.
      this.provideTryDemoInteractorProvider = DoubleCheck.provider(LoginModule_ProvideTryDemoInteractorFactory.create(loginModule, provideUserRepositoryProvider, providePreferencesProvider));
    }

    private Provider<PhoneNumberUtil> providePhoneNumberUtilProvider;

    @Override
    public void inject(SignInActivity activity) {
      injectSignInActivity(activity);
    }

    @Override
    public void inject(SignInFinishActivity activity) {
      injectSignInFinishActivity(activity);
    }

    @Override
    public void inject(TryDemoActivity activity) {
      injectTryDemoActivity(activity);
    }

    @Override
    public void inject(WelcomeActivity activity) {
    }

    private SignInActivity injectSignInActivity(SignInActivity instance) {
      SignInActivity_MembersInjector.injectLoginInteractor(instance, provideSignInInteractorProvider.get());
      return instance;
    }

    private SignInFinishActivity injectSignInFinishActivity(
        SignInFinishActivity instance) {
      // SignInActivity and SignInFinishActivity get the same LoginInteractor object when injected
      // through one LoginSubcomponentImpl, because both read this DoubleCheck provider.
      SignInFinishActivity_MembersInjector.injectLoginInteractor(instance, provideSignInInteractorProvider.get());
      return instance;
    }

    private TryDemoActivity injectTryDemoActivity(TryDemoActivity instance) {
      // The try-demo interactor is built on first use from UserRepository and Preferences, then
      // reused for later injects through this subcomponent.
      TryDemoActivity_MembersInjector.injectInteractor(instance, provideTryDemoInteractorProvider.get());
      return instance;
    }
  }
}
