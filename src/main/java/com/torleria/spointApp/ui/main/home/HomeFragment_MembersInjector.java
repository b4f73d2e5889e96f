/*
 * Fills the injected fields of a HomeFragment from three providers. injectMembers sets the Android
 * injector through DaggerFragment_MembersInjector first, then the view-model factory, then the
 * auth repository. The static inject methods each write one field and can be used apart from
 * injectMembers, and create only calls the constructor.
 */
package com.torleria.spointApp.ui.main.home;

import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<ViewModelProviderFactory> providerFactoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public HomeFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.providerFactoryProvider = providerFactoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<ViewModelProviderFactory> providerFactoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new HomeFragment_MembersInjector(androidInjectorProvider, providerFactoryProvider, authRepositoryProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    // Every call to injectMembers calls get on each provider again, so whether fragments share a
    // value depends on how the provider is scoped.
    DaggerFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectProviderFactory(instance, providerFactoryProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
  }

  public static void injectProviderFactory(HomeFragment instance, ViewModelProviderFactory providerFactory) {
    // A direct field write, so HomeFragment's providerFactory must not be private.
    instance.providerFactory = providerFactory;
  }

  public static void injectAuthRepository(HomeFragment instance, AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
