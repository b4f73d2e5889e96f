package com.torleria.spointApp.ui.linkAccount;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * Injects LinkAccountActivity. There are two AuthRepository providers because the subclass
 * declares its own authRepository field. That field hides BaseActivity's field of the same name,
 * so each one is filled from its own provider.
 */
public final class LinkAccountActivity_MembersInjector implements MembersInjector<LinkAccountActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider2;

  public LinkAccountActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
    this.authRepositoryProvider2 = authRepositoryProvider2;
  }

  public static MembersInjector<LinkAccountActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider2) {
    return new LinkAccountActivity_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider2);
  }

  @Override
  public void injectMembers(LinkAccountActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BaseActivity_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    // Runs after the BaseActivity fields are set. Only this call fills the field that the link
    // and unlink calls read.
    injectAuthRepository(instance, authRepositoryProvider2.get());
  }

  /**
   * Writes the subclass field directly, so it must stay visible to this package.
   */
  public static void injectAuthRepository(LinkAccountActivity instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
