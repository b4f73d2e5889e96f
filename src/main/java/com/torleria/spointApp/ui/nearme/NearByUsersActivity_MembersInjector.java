/*
 * Dagger members injector for NearByUsersActivity. injectMembers first sets the fields inherited
 * from DaggerAppCompatActivity and BaseActivity, then the activity's own view-model factory and
 * repository. Each of the five providers is queried once per injection. The two static inject
 * methods write the fields directly, so those fields must stay visible to this package. Because
 * they are public static, other injectors can call them, the way this class calls
 * BaseActivity_MembersInjector.
 */
package com.torleria.spointApp.ui.nearme;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class NearByUsersActivity_MembersInjector implements MembersInjector<NearByUsersActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  /**
   * A second DatabaseRepository provider, because the repository is injected twice: once into
   * BaseActivity through its injector and once through injectDatabaseRepository below, each with
   * its own get().
   */
  private final Provider<DatabaseRepository> databaseRepositoryProvider2;

  public NearByUsersActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider2) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.databaseRepositoryProvider2 = databaseRepositoryProvider2;
  }

  public static MembersInjector<NearByUsersActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider2) {
    return new NearByUsersActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider, databaseRepositoryProvider2);
  }

  @Override
  public void injectMembers(NearByUsersActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // The activity's own fields are set after the inherited ones, following the hierarchy from top
    // to bottom.
    injectProviderFactory(instance, providerFactoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider2.get());
  }

  public static void injectProviderFactory(NearByUsersActivity instance,
      ViewModelProviderFactory providerFactory) {
    // Direct assignment with no null check: whatever the provider returned is stored as is.
    instance.providerFactory = providerFactory;
  }

  public static void injectDatabaseRepository(NearByUsersActivity instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }
}
