/*
 * Dagger MembersInjector that fills FaqActivity's injected fields when injectMembers runs. It sets
 * the AndroidInjector first, then BaseActivity's AuthRepository and DatabaseRepository, and last
 * FaqActivity's own authRepository field. That last field takes its value from a second
 * AuthRepository provider. The two fields therefore get separate get() calls and hold whatever
 * each provider returns.
 */
package com.torleria.spointApp.ui.faq;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class FaqActivity_MembersInjector implements MembersInjector<FaqActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider2;

  /**
   * Providers are only stored here; nothing is fetched until injectMembers.
   */
  public FaqActivity_MembersInjector(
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
   * Static factory taking the same four providers, in the same order, as the constructor.
   */
  public static MembersInjector<FaqActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    return new FaqActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider2);
  }

  @Override
  public void injectMembers(FaqActivity instance) {
    // Superclass fields come first, in class order, and FaqActivity's own field last.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // Filled from the second provider, not the one used for BaseActivity's field.
    injectAuthRepository(instance, authRepositoryProvider2.get());
  }

  /**
   * Writes FaqActivity's authRepository field directly, so it can also be called on its own with
   * any repository.
   */
  public static void injectAuthRepository(FaqActivity instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
