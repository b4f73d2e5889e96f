/*
 * Fills the injected fields of GroupNotificationsFragment from three Providers: the Android
 * injector held by DaggerFragment, the DatabaseRepository and the ViewModelProviderFactory.
 * injectMembers calls get() once on each provider per injection and passes the results to the
 * static setters. Those setters assign the fields directly, so the fields must stay non-private,
 * and this class must share the fragment's package to reach the package-private providerFactory.
 */
package com.torleria.spointApp.ui.notification.group;

import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class GroupNotificationsFragment_MembersInjector implements MembersInjector<GroupNotificationsFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  public GroupNotificationsFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  /**
   * Static factory equivalent to the constructor, with the providers in the same order: Android
   * injector, repository, factory.
   */
  public static MembersInjector<GroupNotificationsFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<DatabaseRepository> databaseRepositoryProvider, Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new GroupNotificationsFragment_MembersInjector(androidInjectorProvider, databaseRepositoryProvider, providerFactoryProvider);
  }

  @Override
  public void injectMembers(GroupNotificationsFragment instance) {
    // The base DaggerFragment field is filled first, then the fragment's own fields in declaration
    // order.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  public static void injectDatabaseRepository(GroupNotificationsFragment instance,
      DatabaseRepository databaseRepository) {
    // Writes the public field directly; a caller can also use it to inject this one field without
    // a Provider.
    instance.databaseRepository = databaseRepository;
  }

  public static void injectProviderFactory(GroupNotificationsFragment instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
