/*
 * Supplies a NewSubscriptionActivity with its dependencies. The three providers are stored when
 * the injector is built, and each injectMembers call takes one value from every provider and hands
 * it to the matching static injector for the DaggerAppCompatActivity or BaseActivity fields.
 */
package com.torleria.spointApp.ui.subscription;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class NewSubscriptionActivity_MembersInjector implements MembersInjector<NewSubscriptionActivity> {
  /**
   * The providers are kept as given, and get is called on each one per injection, so whether
   * instances are shared depends on the provider.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public NewSubscriptionActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static MembersInjector<NewSubscriptionActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new NewSubscriptionActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(NewSubscriptionActivity instance) {
    // The Android injector is set first, then BaseActivity's auth and database repositories.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }
}
