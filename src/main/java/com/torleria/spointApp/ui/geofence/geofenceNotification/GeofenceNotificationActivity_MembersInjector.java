/*
 * Fills the injectable fields of a GeofenceNotificationActivity from one Provider per dependency,
 * in the same way as the other activity injectors. It holds two DatabaseRepository Providers: the
 * first feeds BaseActivity's field through BaseActivity_MembersInjector, and the second feeds the
 * activity's own databaseRepository injection point. injectMembers writes the Android injector
 * first, then both BaseActivity repositories, then the activity's own repository and
 * providerFactory. The static inject helpers write fields directly, so those fields must not be
 * private. create builds an injector from the five Providers.
 */
package com.torleria.spointApp.ui.geofence.geofenceNotification;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class GeofenceNotificationActivity_MembersInjector implements MembersInjector<GeofenceNotificationActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * A separate Provider of the same type, because the activity's own databaseRepository is an
   * injection point distinct from the one in BaseActivity.
   */
  private final Provider<DatabaseRepository> databaseRepositoryProvider2;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  public GeofenceNotificationActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider2,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.databaseRepositoryProvider2 = databaseRepositoryProvider2;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  public static MembersInjector<GeofenceNotificationActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider2,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new GeofenceNotificationActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, databaseRepositoryProvider2, providerFactoryProvider);
  }

  @Override
  public void injectMembers(GeofenceNotificationActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // Runs after the BaseActivity write, so if both writes reach the same field, the value from
    // the second Provider is the one that stays.
    injectDatabaseRepository(instance, databaseRepositoryProvider2.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Static, so it can be called without an injector instance; it sets only the field that the
   * GeofenceNotificationActivity type resolves as databaseRepository.
   */
  public static void injectDatabaseRepository(GeofenceNotificationActivity instance, DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }

  public static void injectProviderFactory(GeofenceNotificationActivity instance, ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
