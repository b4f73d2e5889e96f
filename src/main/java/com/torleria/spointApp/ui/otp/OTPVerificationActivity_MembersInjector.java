/*
 * Fills an OTPVerificationActivity's injectable fields from five providers held since
 * construction. Nothing is resolved until injectMembers runs; it then calls get() on each provider
 * once per injection. The inherited fields are filled first, the Dagger Android injector and then
 * BaseActivity's two repositories, and after them the activity's own loading dialog and view-model
 * factory. The static inject methods can also be called alone to set a single field.
 */
package com.torleria.spointApp.ui.otp;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class OTPVerificationActivity_MembersInjector implements MembersInjector<OTPVerificationActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<LoadingDialog> loadingDialogProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  /**
   * Only stores the providers; no get() is called here, so building this injector creates none of
   * the dependencies.
   */
  public OTPVerificationActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LoadingDialog> loadingDialogProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.loadingDialogProvider = loadingDialogProvider;
    this.providerFactoryProvider = providerFactoryProvider;
  }

  /**
   * Static factory that takes the same five providers, in the same order as the constructor.
   */
  public static MembersInjector<OTPVerificationActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<LoadingDialog> loadingDialogProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new OTPVerificationActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, loadingDialogProvider, providerFactoryProvider);
  }

  @Override
  public void injectMembers(OTPVerificationActivity instance) {
    // The supertype fields are set before the subclass fields, so the activity's own fields are
    // filled last.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // These two fields are declared on the activity itself, so this class writes them through its
    // own static helpers rather than BaseActivity's.
    injectLoadingDialog(instance, loadingDialogProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Assigns the field directly, so loadingDialog must be visible from this package; a null
   * argument is stored as is.
   */
  public static void injectLoadingDialog(OTPVerificationActivity instance,
      LoadingDialog loadingDialog) {
    instance.loadingDialog = loadingDialog;
  }

  public static void injectProviderFactory(OTPVerificationActivity instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
