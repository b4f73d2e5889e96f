/*
 * Fills a SettingsActivity's injected fields from four providers. injectMembers sets the fields of
 * the parent classes first: the Android injector, then BaseActivity's auth and database
 * repositories. It then sets the activity's own authRepository from a separate provider. All four
 * providers are fixed when the injector is constructed, and get() is called on each one every time
 * injectMembers runs.
 */
package com.torleria.spointApp.ui.setting;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider2;

  public SettingsActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.authRepositoryProvider2 = authRepositoryProvider2;
  }

  /**
   * Static factory that takes the same four providers in the same order as the constructor.
   */
  public static MembersInjector<SettingsActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    return new SettingsActivity_MembersInjector(
        androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider2);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectAuthRepository(instance, authRepositoryProvider2.get());
  }

  /**
   * Writes the field directly, so authRepository in SettingsActivity must stay visible within the
   * package and must not be made private.
   */
  public static void injectAuthRepository(SettingsActivity instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
