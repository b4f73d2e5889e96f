/*
 * Dagger members injector for FollowerFragment: it holds one Provider per dependency, and
 * injectMembers fills the fragment's fields from them. The DaggerFragment base's android injector
 * is set first, then the auth repository, database repository and view model factory. The static
 * inject methods assign the fields directly, so those fields must be reachable from this package.
 */
package com.torleria.spointApp.ui.friend.connections.follower;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class FollowerFragment_MembersInjector implements MembersInjector<FollowerFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  /**
   * Stores providers only; no dependency is obtained until injectMembers calls get.
   */
  public FollowerFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  public static MembersInjector<FollowerFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new FollowerFragment_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider);
  }

  /**
   * Every call asks each provider again, so the binding decides whether fragments share objects or
   * get new ones.
   */
  @Override
  public void injectMembers(FollowerFragment instance) {
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Assigns the field directly, which works only because this class is in the fragment's package
   * and the field is not private.
   */
  public static void injectAuthRepository(FollowerFragment instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectDatabaseRepository(FollowerFragment instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }

  public static void injectProviderFactory(FollowerFragment instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
