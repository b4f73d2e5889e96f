/*
 * Dagger members injector that fills a SplashActivity from four providers in a fixed order: the
 * Android injector, BaseActivity's AuthRepository and DatabaseRepository, then the authRepository
 * field declared in SplashActivity itself.
 */
package com.torleria.spointApp.ui.splash;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  /**
   * Supplies the authRepository field declared in SplashActivity, separate from the BaseActivity
   * field set from authRepositoryProvider.
   */
  private final Provider<AuthRepository> authRepositoryProvider2;

  public SplashActivity_MembersInjector(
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
   * Argument order must match the constructor; two parameters share the AuthRepository type, so
   * swapping them would still compile.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    return new SplashActivity_MembersInjector(androidInjectorProvider,
                authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider2);
  }

  /**
   * Superclass members are injected before the subclass field, and each get() is called
   * separately, so the two AuthRepository fields may receive different instances depending on the
   * binding's scope.
   */
  @Override
  public void injectMembers(SplashActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectAuthRepository(instance, authRepositoryProvider2.get());
  }

  /**
   * Assigns the package-private field directly, which works because this class is in the same
   * package as SplashActivity.
   */
  public static void injectAuthRepository(SplashActivity instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
