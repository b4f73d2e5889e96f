/*
 * Fills RequestsActivity's injected fields from four providers, calling get on each once per
 * injection. injectMembers sets the base-class fields first, through the base injectors: the
 * Android injector, then the auth and database repositories. It sets the activity's own
 * providerFactory last. All of these must be in place before onCreate builds the view model from
 * providerFactory.
 */
package com.torleria.spointApp.ui.request;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class RequestsActivity_MembersInjector implements MembersInjector<RequestsActivity> {
  /**
   * Supplies the dispatching Android injector, stored through the DaggerAppCompatActivity
   * injector.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  public RequestsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  public static MembersInjector<RequestsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    // create only wraps the constructor; both keep the providers without calling them.
    return new RequestsActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider);
  }

  @Override
  public void injectMembers(RequestsActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // Runs after the base fields are set, so each RequestsActivity field is filled once per
    // injectMembers call.
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Assigns the package-visible providerFactory field directly, which needs this class to share
   * the activity's package.
   */
  public static void injectProviderFactory(RequestsActivity instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
