/*
 * Dagger members injector for ChooseGenderDOBActivity. It holds three providers, and injectMembers
 * takes one instance from each and hands them to the static helpers of the base classes. Those
 * helpers set the Android injector and the auth and database repositories on the activity.
 */
package com.torleria.spointApp.ui.chooseGenderDOB;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ChooseGenderDOBActivity_MembersInjector implements MembersInjector<ChooseGenderDOBActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public ChooseGenderDOBActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Static factory that only forwards the three providers to the constructor.
   */
  public static MembersInjector<ChooseGenderDOBActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ChooseGenderDOBActivity_MembersInjector(
        androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider);
  }

  /**
   * Each call invokes get() on every provider, so whether instances are shared is decided by the
   * providers' scoping. The authRepository read by the activity's continue handler is set here.
   */
  @Override
  public void injectMembers(ChooseGenderDOBActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
        instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }
}
