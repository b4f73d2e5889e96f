/*
 * Dagger's member injector for BaseActivity. create wraps the three providers, and each
 * injectMembers call takes one value from each provider and assigns them in order: first the
 * DaggerAppCompatActivity android injector, then authRepository, then databaseRepository. The
 * public static inject methods can also be called on their own to set a single field on an
 * instance.
 */
package com.torleria.spointApp.ui;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * Fills the android injector and the repositories that every BaseActivity holds.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public BaseActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new BaseActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider,
        databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // get() is called on every injection; whether the same object comes back each time depends on
    // how each provider is bound.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }

  public static void injectAuthRepository(BaseActivity instance, AuthRepository authRepository) {
    // Assigns the public field directly, so no setter is involved.
    instance.authRepository = authRepository;
  }

  public static void injectDatabaseRepository(BaseActivity instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }
}
