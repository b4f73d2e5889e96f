/*
 * Fills a DefaultLaunchActivity's injectable fields, which are all inherited: the Dagger Android
 * injector from the AppCompat base and the auth and database repositories from BaseActivity. The
 * constructor and create only keep the three providers. Each injectMembers call resolves every
 * provider once with get() and passes the result to the supertype's static inject method, in a
 * fixed order. The activity declares no injectable fields of its own.
 */
package com.torleria.spointApp.ui.permission;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class DefaultLaunchActivity_MembersInjector implements MembersInjector<DefaultLaunchActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Stores the providers without calling get(), so no dependency is created until injection.
   */
  public DefaultLaunchActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor.
   */
  public static MembersInjector<DefaultLaunchActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new DefaultLaunchActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(DefaultLaunchActivity instance) {
    // The AppCompat-level injector is set first, then BaseActivity's two repository fields.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }
}
