/*
 * Dagger members injector for SearchUserActivity. It keeps one provider per injected dependency.
 * injectMembers fills fields from the superclass down: first DaggerAppCompatActivity's Android
 * injector, then BaseActivity's two repositories, then the activity's own providerFactory. Each
 * provider's get() is called once per injection.
 */
package com.torleria.spointApp.ui.search.searchUser;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SearchUserActivity_MembersInjector implements MembersInjector<SearchUserActivity> {
  /**
   * The fields hold providers rather than instances, so each injection receives whatever the
   * binding's scope returns at that moment.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  public SearchUserActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<SearchUserActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new SearchUserActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider);
  }

  @Override
  public void injectMembers(SearchUserActivity instance) {
    // Superclass fields are injected before the activity's own, in the order the class hierarchy
    // declares them.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Assigns the field directly, which works only because providerFactory is not private in
   * SearchUserActivity.
   */
  public static void injectProviderFactory(SearchUserActivity instance, ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
