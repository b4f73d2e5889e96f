/*
 * Fills a ContactPermissionActivity's injectable fields, all of which are inherited: the Dagger
 * Android injector from the AppCompat base and the auth and database repositories from
 * BaseActivity. The activity declares no injectable fields of its own, so injectMembers only
 * delegates to the supertypes' static inject methods, calling get() once on each of the three
 * providers per injection.
 */
package com.torleria.spointApp.ui.permission;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ContactPermissionActivity_MembersInjector implements MembersInjector<ContactPermissionActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Only keeps the providers; dependencies are created when injectMembers calls get().
   */
  public ContactPermissionActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Static factory taking the three providers in the same order as the constructor.
   */
  public static MembersInjector<ContactPermissionActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ContactPermissionActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(ContactPermissionActivity instance) {
    // The supertype order matches the other injectors here: the Android injector first, then the
    // BaseActivity repositories.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }
}
