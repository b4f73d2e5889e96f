/*
 * Supplies a SpointApplication with its dependencies from three providers, handing each member one
 * fresh get() result per injectMembers call. The order is fixed: first the inherited android
 * injector through DaggerApplication's own injector, then the database repository, then the auth
 * repository. The static inject methods assign the fields directly, so those fields on
 * SpointApplication must stay visible to this package and must not be private. create is the
 * factory that wraps the providers without calling any of them.
 */
package com.torleria.spointApp;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Fills the android injector SpointApplication inherits, then its repositories.
 */
public final class SpointApplication_MembersInjector implements MembersInjector<SpointApplication> {
  /**
   * Asked for a value only inside injectMembers, never at construction.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SpointApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  public static MembersInjector<SpointApplication> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SpointApplication_MembersInjector(androidInjectorProvider, databaseRepositoryProvider,
        authRepositoryProvider);
  }

  /**
   * Each call asks every provider again, so a provider that is not scoped gives each injected
   * instance its own objects.
   */
  @Override
  public void injectMembers(SpointApplication instance) {
    // The base class's field is filled before the subclass's own fields.
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
  }

  /**
   * Static, so the same assignment can be made with a value that does not come from the provider.
   */
  public static void injectDatabaseRepository(SpointApplication instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }

  public static void injectAuthRepository(SpointApplication instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
