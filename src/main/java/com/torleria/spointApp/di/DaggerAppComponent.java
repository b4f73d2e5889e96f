package com.torleria.spointApp.di;

import androidx.lifecycle.ViewModel;

import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.SpointApplication_MembersInjector;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity_MembersInjector;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity_MembersInjector;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.login.LoginActivity_MembersInjector;
import com.torleria.spointApp.ui.login.LoginViewModel;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity_MembersInjector;
import com.torleria.spointApp.ui.mobile.MobileViewModel;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity_MembersInjector;
import com.torleria.spointApp.ui.otp.OTPViewModel;
import com.torleria.spointApp.ui.permission.AutoStartPermissionActivity;
import com.torleria.spointApp.ui.permission.AutoStartPermissionActivity_MembersInjector;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity_MembersInjector;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity_MembersInjector;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity_MembersInjector;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.ui.splash.SplashActivity_MembersInjector;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * AppComponent, written by hand in the form Dagger generates: singleton providers for the
 * repositories and one android injector per contributed class, each running its MembersInjector.
 */
public final class DaggerAppComponent implements AppComponent {

    private final Provider<AuthRepository> authRepositoryProvider = DoubleCheck.provider(AuthRepository::new);

    private final Provider<DatabaseRepository> databaseRepositoryProvider = DoubleCheck.provider(DatabaseRepository::new);

    private final Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider =
            this::getDispatchingAndroidInjectorOfObject;

    private final Provider<LoadingDialog> loadingDialogProvider = LoadingDialog::new;

    private final Provider<ViewModelProviderFactory> viewModelProviderFactoryProvider =
            () -> new ViewModelProviderFactory(getMapOfClassOfAndProviderOfViewModel());

    private DaggerAppComponent(SpointApplication application) {
    }

    public static AppComponent.Builder builder() {
        return new Builder();
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new LinkedHashMap<>();
        map.put(ChooseGenderDOBActivity.class, factory(ChooseGenderDOBActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(LinkAccountActivity.class, factory(LinkAccountActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(LoginActivity.class, factory(LoginActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider, loadingDialogProvider)));
        map.put(MobileActivity.class, factory(MobileActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(OTPVerificationActivity.class, factory(OTPVerificationActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, loadingDialogProvider, viewModelProviderFactoryProvider)));
        map.put(AutoStartPermissionActivity.class, factory(AutoStartPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(ContactPermissionActivity.class, factory(ContactPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(DefaultLaunchActivity.class, factory(DefaultLaunchActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(LocationPermissionActivity.class, factory(LocationPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SplashActivity.class, factory(SplashActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(RegistrationActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        return map;
    }

    private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel() {
        Map<Class<? extends ViewModel>, Provider<ViewModel>> map = new LinkedHashMap<>();
        map.put(LoginViewModel.class, () -> new LoginViewModel(authRepositoryProvider.get()));
        map.put(MobileViewModel.class, () -> new MobileViewModel(authRepositoryProvider.get()));
        map.put(OTPViewModel.class, () -> new OTPViewModel(authRepositoryProvider.get()));
        return map;
    }

    /** The subcomponent factory of one contributed class: its injector runs the MembersInjector. */
    private static <T> Provider<AndroidInjector.Factory<?>> factory(MembersInjector<T> membersInjector) {
        return () -> (AndroidInjector.Factory<T>) instance -> membersInjector::injectMembers;
    }

    private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
        return DispatchingAndroidInjector_Factory.newInstance(
                getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.emptyMap());
    }

    @Override
    public void inject(SpointApplication arg0) {
        DaggerApplication_MembersInjector.injectAndroidInjector(arg0, getDispatchingAndroidInjectorOfObject());
        SpointApplication_MembersInjector.injectDatabaseRepository(arg0, databaseRepositoryProvider.get());
        SpointApplication_MembersInjector.injectAuthRepository(arg0, authRepositoryProvider.get());
    }

    private static final class Builder implements AppComponent.Builder {

        private SpointApplication application;

        @Override
        public Builder application(SpointApplication application) {
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(application, SpointApplication.class);
            return new DaggerAppComponent(application);
        }
    }
}
