/*
 * Fills the injected fields of a MessageFragment from three providers. injectMembers sets the
 * Android injector through DaggerFragment_MembersInjector, then the view-model factory, then the
 * database repository, in that order. The static inject methods each assign one field and can be
 * called on their own, and create is a plain wrapper around the constructor.
 */
package com.torleria.spointApp.ui.main.message;

import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class MessageFragment_MembersInjector implements MembersInjector<MessageFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  private final Provider<DatabaseRepository> databaseRepositoryProvider;

  public MessageFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.databaseRepositoryProvider = databaseRepositoryProvider;
  }

  public static MembersInjector<MessageFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<DatabaseRepository> databaseRepositoryProvider) {
    return new MessageFragment_MembersInjector(androidInjectorProvider, providerFactoryProvider, databaseRepositoryProvider);
  }

  @Override
  public void injectMembers(MessageFragment instance) {
    // get is called on every provider each time a fragment is injected, so sharing of values
    // across fragments rests on the providers' scoping.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
    injectDatabaseRepository(instance, databaseRepositoryProvider.get());
  }

  public static void injectProviderFactory(MessageFragment instance,
      ViewModelProviderFactory providerFactory) {
    instance.providerFactory = providerFactory;
  }

  public static void injectDatabaseRepository(MessageFragment instance,
      DatabaseRepository databaseRepository) {
    // Direct assignment, so MessageFragment's databaseRepository field must stay visible to this
    // package; the adapter in MessageFragment receives this same instance.
    instance.databaseRepository = databaseRepository;
  }
}
