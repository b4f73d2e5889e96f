/*
 * Fills in a ChooseNameActivity's injected dependencies through Dagger's MembersInjector. It keeps
 * one provider each for the Android injector and the two repositories. When injectMembers runs, it
 * takes a fresh value from each provider and passes it to the superclass injector helpers that set
 * the matching fields.
 */
package com.torleria.spointApp.ui.location;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * Only fields declared by DaggerAppCompatActivity and BaseActivity are set; the activity itself
 * declares none to inject.
 */
public final class ChooseNameActivity_MembersInjector implements MembersInjector<ChooseNameActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public ChooseNameActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Static factory that forwards the three providers unchanged to the constructor.
   */
  public static MembersInjector<ChooseNameActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new ChooseNameActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(ChooseNameActivity instance) {
    // The android injector is set first, then the auth and database repositories that BaseActivity
    // holds.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }
}
