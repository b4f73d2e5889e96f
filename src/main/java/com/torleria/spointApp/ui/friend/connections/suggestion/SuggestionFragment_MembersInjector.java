/*
 * Fills the injected fields of SuggestionFragment from Dagger providers. injectMembers first sets
 * DaggerFragment's android injector, then authRepository, databaseRepository and providerFactory.
 * Each value is taken from its Provider at the moment of injection. The static inject methods
 * assign the fields directly, which requires those fields in SuggestionFragment to be reachable
 * from this package.
 */
package com.torleria.spointApp.ui.friend.connections.suggestion;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class SuggestionFragment_MembersInjector implements MembersInjector<SuggestionFragment> {
  /**
   * Supplies the DispatchingAndroidInjector that the DaggerFragment base class needs.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  public SuggestionFragment_MembersInjector(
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
   * Static factory equivalent to the constructor, taking the four providers in the same order.
   */
  public static MembersInjector<SuggestionFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider) {
    return new SuggestionFragment_MembersInjector(androidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, providerFactoryProvider);
  }

  @Override
  public void injectMembers(SuggestionFragment instance) {
    // The base-class injector is set first, then the fragment's own fields. All of them must be in
    // place before onViewCreated uses providerFactory and before the follow callbacks use
    // authRepository.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
  }

  /**
   * Each static injector assigns one field and can be called on its own, without building an
   * instance of this injector.
   */
  public static void injectAuthRepository(SuggestionFragment instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }

  public static void injectDatabaseRepository(SuggestionFragment instance,
      DatabaseRepository databaseRepository) {
    instance.databaseRepository = databaseRepository;
  }

  public static void injectProviderFactory(SuggestionFragment instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }
}
