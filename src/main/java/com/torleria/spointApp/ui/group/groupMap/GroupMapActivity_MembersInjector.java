/*
 * Fills the injectable fields of a GroupMapActivity from one Provider per dependency. Each
 * Provider is asked for a value at injection time. injectMembers writes the Android injector and
 * the two BaseActivity repositories first, through their own injector helpers, and then the
 * activity's own providerFactory and loadingDialog. Those last two are written directly by static
 * helpers, so neither field may be private. create builds an injector from the five Providers.
 */
package com.torleria.spointApp.ui.group.groupMap;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class GroupMapActivity_MembersInjector implements MembersInjector<GroupMapActivity> {
  /**
   * Kept as Providers rather than values, so each injectMembers call receives whatever the
   * bindings yield at that moment.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  /**
   * The only dependency this activity adds beyond the ones the other activity injectors take.
   */
  private final Provider<LoadingDialog> loadingDialogProvider;

  public GroupMapActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<LoadingDialog> loadingDialogProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.loadingDialogProvider = loadingDialogProvider;
  }

  public static MembersInjector<GroupMapActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<LoadingDialog> loadingDialogProvider) {
    return new GroupMapActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider, loadingDialogProvider);
  }

  @Override
  public void injectMembers(GroupMapActivity instance) {
    // Base-class fields are filled before the activity's own, so both repositories are set by the
    // time providerFactory and loadingDialog are.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
    injectLoadingDialog(instance, loadingDialogProvider.get());
  }

  public static void injectProviderFactory(GroupMapActivity instance, ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }

  /**
   * Static, so it can be called without an injector instance; it writes the field directly.
   */
  public static void injectLoadingDialog(GroupMapActivity instance, LoadingDialog loadingDialog) {
    instance.loadingDialog = loadingDialog;
  }
}
