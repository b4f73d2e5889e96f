/*
 * Assigns the three injected dependencies of NotificationsFragment, each drawn from its Provider:
 * the DaggerFragment Android injector, the ViewModelProviderFactory and the DatabaseRepository.
 * Every injectMembers call invokes get() once on each provider. The static setters write the
 * fields directly. This needs providerFactory to stay package-private or wider, and this class to
 * live in the fragment's package.
 */
package com.torleria.spointApp.ui.notification.open;

import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class NotificationsFragment_MembersInjector implements MembersInjector<NotificationsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public NotificationsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<ViewModelProviderFactory> providerFactoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  /**
   * Builds an injector with the providers in the constructor's order: Android injector, then
   * factory, then repository.
   */
  public static MembersInjector<NotificationsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<ViewModelProviderFactory> providerFactoryProvider, Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new NotificationsFragment_MembersInjector(androidInjectorProvider, providerFactoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationsFragment instance) {
    // The order follows the fields: base class injector, then providerFactory, then
    // databaseRepository.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }

  public static void injectProviderFactory(NotificationsFragment instance,
      ViewModelProviderFactory providerFactory) {
    // Writes the field directly; it can also be called on its own to set just this dependency.
    instance.providerFactory = providerFactory;
  }

  public static void injectDatabaseRepository(NotificationsFragment instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }
}
