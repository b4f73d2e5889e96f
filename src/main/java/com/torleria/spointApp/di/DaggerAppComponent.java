/*
 * Implements AppComponent directly. The auth and database repositories are each created lazily
 * once and then shared. The dispatching injector, the loading dialog and the view model factory
 * are rebuilt on every request. Injection starts at inject(SpointApplication), which hands the
 * application a dispatching injector built from a class-keyed map of injector factories; each
 * factory wraps a MembersInjector that pulls its dependencies from the shared providers. A second
 * map turns a view model class into a new instance around the same repositories. Instances come
 * only from builder(), which requires the application before build().
 */
package com.torleria.spointApp.di;

import androidx.lifecycle.ViewModel;

import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.SpointApplication_MembersInjector;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;
import com.torleria.spointApp.ui.BaseActivity_MembersInjector;
import com.torleria.spointApp.ui.block.BlockUserActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.chat.ChatActivity_MembersInjector;
import com.torleria.spointApp.ui.chat.ChatViewModel;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity_MembersInjector;
import com.torleria.spointApp.ui.circle.ChooseCircleNameActivity;
import com.torleria.spointApp.ui.circle.ChooseCircleNameActivity_MembersInjector;
import com.torleria.spointApp.ui.circle.ChooseCircleViewModel;
import com.torleria.spointApp.ui.circle.createCircle.CreateCircleActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.editProfile.EditProfileActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.faq.FaqActivity_MembersInjector;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity_MembersInjector;
import com.torleria.spointApp.ui.friend.connections.follower.FollowerFragment;
import com.torleria.spointApp.ui.friend.connections.follower.FollowerFragment_MembersInjector;
import com.torleria.spointApp.ui.friend.connections.follower.FollowerViewModel;
import com.torleria.spointApp.ui.friend.connections.suggestion.SuggestionFragment;
import com.torleria.spointApp.ui.friend.connections.suggestion.SuggestionFragment_MembersInjector;
import com.torleria.spointApp.ui.friend.connections.suggestion.SuggestionViewModel;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceActivity;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceActivity_MembersInjector;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceViewModel;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity_MembersInjector;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.ui.group.groupMap.GroupMapActivity;
import com.torleria.spointApp.ui.group.groupMap.GroupMapActivity_MembersInjector;
import com.torleria.spointApp.ui.group.groupMap.GroupMapViewModel;
import com.torleria.spointApp.ui.historyTimeline.TimelineDetailActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity_MembersInjector;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryViewModel;
import com.torleria.spointApp.ui.invite.InviteUsersActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity_MembersInjector;
import com.torleria.spointApp.ui.location.ChooseNameActivity_MembersInjector;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity_MembersInjector;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapViewModel;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.login.LoginActivity_MembersInjector;
import com.torleria.spointApp.ui.login.LoginViewModel;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.main.MainActivity_MembersInjector;
import com.torleria.spointApp.ui.main.MainViewModel;
import com.torleria.spointApp.ui.main.group.NewGroupFragment;
import com.torleria.spointApp.ui.main.group.NewGroupFragment_MembersInjector;
import com.torleria.spointApp.ui.main.group.NewGroupViewModel;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.main.home.HomeFragment_MembersInjector;
import com.torleria.spointApp.ui.main.home.HomeViewModel;
import com.torleria.spointApp.ui.main.message.MessageFragment;
import com.torleria.spointApp.ui.main.message.MessageFragment_MembersInjector;
import com.torleria.spointApp.ui.main.message.MessageViewModel;
import com.torleria.spointApp.ui.main.nearme.NearByUsersFragment;
import com.torleria.spointApp.ui.main.nearme.NearByUsersFragment_MembersInjector;
import com.torleria.spointApp.ui.main.nearme.NearMeViewModel;
import com.torleria.spointApp.ui.main.profile.ProfileFragment;
import com.torleria.spointApp.ui.main.profile.ProfileFragment_MembersInjector;
import com.torleria.spointApp.ui.main.profile.ProfileViewModel;
import com.torleria.spointApp.ui.message.MessagesActivity;
import com.torleria.spointApp.ui.message.MessagesActivity_MembersInjector;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity_MembersInjector;
import com.torleria.spointApp.ui.mobile.MobileViewModel;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity_MembersInjector;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;
import com.torleria.spointApp.ui.notification.NotificationsActivity;
import com.torleria.spointApp.ui.notification.NotificationsActivity_MembersInjector;
import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment;
import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment_MembersInjector;
import com.torleria.spointApp.ui.notification.group.GroupNotificationViewModel;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment_MembersInjector;
import com.torleria.spointApp.ui.notification.open.NotificationViewModel;
import com.torleria.spointApp.ui.notification.open.NotificationsFragment;
import com.torleria.spointApp.ui.notification.open.NotificationsFragment_MembersInjector;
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
import com.torleria.spointApp.ui.request.RequestViewModel;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.request.RequestsActivity_MembersInjector;
import com.torleria.spointApp.ui.search.facebookFriends.FacebookUserActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity_MembersInjector;
import com.torleria.spointApp.ui.search.searchUser.SearchUserViewModel;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity_MembersInjector;
import com.torleria.spointApp.ui.sos.SOSActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.ui.splash.SplashActivity_MembersInjector;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity_MembersInjector;
import com.torleria.spointApp.ui.subscription.SubscriptionActivity;
import com.torleria.spointApp.ui.subscription.SubscriptionActivity_MembersInjector;
import com.torleria.spointApp.ui.userphoto.AddUserPhotosActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity_MembersInjector;
import com.torleria.spointApp.ui.userprofile.UserProfileViewModel;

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

    /**
     * DoubleCheck.provider memoizes the wrapped provider. The first get constructs one
     * AuthRepository, and every later get, from any injector or view model entry of this
     * component, returns that same object; this is what makes the repository a component-wide
     * singleton. Construction is lazy, so nothing is built until the first request. DoubleCheck
     * guards the first creation with double-checked locking, so concurrent first calls still yield
     * one instance.
     */
    private final Provider<AuthRepository> authRepositoryProvider = DoubleCheck.provider(new Provider<AuthRepository>() {
        @Override
        public AuthRepository get() {
            return new AuthRepository();
        }
    });

    /**
     * Same memoized scheme as the auth repository: one DatabaseRepository per component, created
     * on first get and shared by the application, all injected activities and fragments, and all
     * view models built through the view model map.
     */
    private final Provider<DatabaseRepository> databaseRepositoryProvider = DoubleCheck.provider(new Provider<DatabaseRepository>() {
        @Override
        public DatabaseRepository get() {
            return new DatabaseRepository();
        }
    });

    /**
     * Unscoped: each get calls getDispatchingAndroidInjectorOfObject, which builds a fresh map of
     * injector factories and a new DispatchingAndroidInjector. Every MembersInjector in the map
     * holds this provider rather than an injector, so building the map does not recurse into
     * building another one. A new dispatcher is produced each time such a MembersInjector injects
     * its target.
     */
    private final Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider =
            new Provider<DispatchingAndroidInjector<Object>>() {
                @Override
                public DispatchingAndroidInjector<Object> get() {
                    // Building the map here, at get time, is what keeps it out of field
                    // initialization. Built there, it would capture loadingDialogProvider and
                    // viewModelProviderFactoryProvider while they are still null, since both are
                    // declared below this field.
                    return getDispatchingAndroidInjectorOfObject();
                }
            };

    /**
     * Unscoped as well: every get returns a new LoadingDialog, so each injection whose
     * MembersInjector takes this provider receives its own dialog object rather than one shared
     * with another activity.
     */
    private final Provider<LoadingDialog> loadingDialogProvider = new Provider<LoadingDialog>() {
        @Override
        public LoadingDialog get() {
            return new LoadingDialog();
        }
    };

    /**
     * Builds a new ViewModelProviderFactory on every get. Because the map entries create view
     * models from the memoized repositories, two factories are different objects but produce view
     * models backed by the same AuthRepository and DatabaseRepository.
     */
    private final Provider<ViewModelProviderFactory> viewModelProviderFactoryProvider =
            new Provider<ViewModelProviderFactory>() {
                @Override
                public ViewModelProviderFactory get() {
                    // getMapOfClassOfAndProviderOfViewModel runs inside get, so the map and its
                    // entry providers are rebuilt for each factory; no map instance is shared
                    // between two factories.
                    return new ViewModelProviderFactory(getMapOfClassOfAndProviderOfViewModel());
                }
            };

    /**
     * Private so that instances come only from Builder.build, which has already checked that an
     * application was supplied. Field initializers run before this body in declaration order. None
     * of them calls get, so no provider is invoked while later fields are still null.
     */
    private DaggerAppComponent(SpointApplication application) {
    }

    /**
     * Callers chain application(...) and then build(). The return type is the interface builder,
     * so the concrete Builder class stays private to this component.
     */
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Builds the table the dispatching injector consults, with one entry per contributed activity
     * or fragment class. Each value is a provider from factory(...) around that class's
     * MembersInjector. The arguments to each create call are positional and must follow that
     * injector's parameter order exactly: two providers of different types cannot be swapped
     * without a compile error, but two of the same type could be. A class missing here cannot be
     * injected through the dispatcher. The method reads the provider fields, so it must only run
     * after construction has finished.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
        // LinkedHashMap keeps insertion order. Keys are Class objects, so putting the same class
        // twice would keep only the later injector.
        Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new LinkedHashMap<>();
        // Example trace: asked to inject a ChatActivity, the dispatcher looks up
        // ChatActivity.class and calls get on this provider to obtain a factory. It then creates
        // an AndroidInjector for the instance, which runs
        // ChatActivity_MembersInjector.injectMembers and fills the fields from the four providers
        // passed here.
        map.put(ChatActivity.class, factory(ChatActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(ChooseGenderDOBActivity.class, factory(ChooseGenderDOBActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(ChooseCircleNameActivity.class, factory(ChooseCircleNameActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider, loadingDialogProvider)));
        // FaqActivity's injector takes four providers, with the auth repository provider in both
        // the second and the fourth position. Since that provider is memoized, both fields end up
        // holding the same AuthRepository object.
        map.put(FaqActivity.class, factory(FaqActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(ContactsActivity.class, factory(ContactsActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(FollowerFragment.class, factory(FollowerFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(SuggestionFragment.class, factory(SuggestionFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(CustomGeofenceActivity.class, factory(CustomGeofenceActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        // The database repository provider fills both the third and the fourth position here, so
        // the two corresponding fields receive one shared DatabaseRepository.
        map.put(GeofenceNotificationActivity.class, factory(GeofenceNotificationActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(GroupMapActivity.class, factory(GroupMapActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider, loadingDialogProvider)));
        map.put(TimelineHistoryActivity.class, factory(TimelineHistoryActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(LinkAccountActivity.class, factory(LinkAccountActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        // Fully qualified because another ChooseNameActivity, from the chooseName subpackage, is
        // also a key further down. The two are distinct Class objects and map to different
        // injectors.
        map.put(com.torleria.spointApp.ui.location.ChooseNameActivity.class, factory(ChooseNameActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SetLocationMapActivity.class, factory(SetLocationMapActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(LoginActivity.class, factory(LoginActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider, loadingDialogProvider)));
        map.put(MainActivity.class, factory(MainActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        // The main-screen fragment injectors take the view model factory provider before a
        // repository provider, unlike most activity injectors. The order here mirrors each
        // injector's own parameter list.
        map.put(NewGroupFragment.class, factory(NewGroupFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, authRepositoryProvider)));
        map.put(HomeFragment.class, factory(HomeFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, authRepositoryProvider)));
        map.put(MessageFragment.class, factory(MessageFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, databaseRepositoryProvider)));
        map.put(NearByUsersFragment.class, factory(NearByUsersFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, databaseRepositoryProvider)));
        map.put(ProfileFragment.class, factory(ProfileFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, authRepositoryProvider)));
        map.put(MessagesActivity.class, factory(MessagesActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(MobileActivity.class, factory(MobileActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(NearByUsersActivity.class, factory(NearByUsersActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider, databaseRepositoryProvider)));
        map.put(NotificationsActivity.class, factory(NotificationsActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(GeofenceNotificationsFragment.class, factory(GeofenceNotificationsFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, databaseRepositoryProvider)));
        // GroupNotificationsFragment's injector takes the database provider before the view model
        // factory provider, the reverse of its sibling notification fragments.
        map.put(GroupNotificationsFragment.class, factory(GroupNotificationsFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(NotificationsFragment.class, factory(NotificationsFragment_MembersInjector.create(dispatchingAndroidInjectorProvider, viewModelProviderFactoryProvider, databaseRepositoryProvider)));
        // OTPVerificationActivity's injector expects the loading dialog provider before the view
        // model factory provider, the reverse of LoginActivity's.
        map.put(OTPVerificationActivity.class, factory(OTPVerificationActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, loadingDialogProvider, viewModelProviderFactoryProvider)));
        map.put(AutoStartPermissionActivity.class, factory(AutoStartPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(ContactPermissionActivity.class, factory(ContactPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(DefaultLaunchActivity.class, factory(DefaultLaunchActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(LocationPermissionActivity.class, factory(LocationPermissionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(RequestsActivity.class, factory(RequestsActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(SearchUserActivity.class, factory(SearchUserActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        map.put(SettingsActivity.class, factory(SettingsActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(SplashActivity.class, factory(SplashActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, authRepositoryProvider)));
        map.put(NewSubscriptionActivity.class, factory(NewSubscriptionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SubscriptionActivity.class, factory(SubscriptionActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(UserProfileActivity.class, factory(UserProfileActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider, viewModelProviderFactoryProvider)));
        // From here on, classes are registered with BaseActivity_MembersInjector. Injecting one of
        // them fills only the dispatching injector and the two repositories declared on the base
        // activity type; fields declared only on the subclass are not filled by this injector.
        map.put(BlockUserActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(CreateCircleActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(JoinCircleActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(EditProfileActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(GeofenceMembersActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(GroupDetailActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(GroupLocationSharingActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(TimelineDetailActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(InviteUsersActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        // The second ChooseNameActivity, from the chooseName subpackage. Unlike the one in the
        // location package, it gets only the base injector.
        map.put(com.torleria.spointApp.ui.location.chooseName.ChooseNameActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SetLocationActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(FavouriteActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(NearMeUserDetailsActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(RegistrationActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(FacebookUserActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SelectUserActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(SOSActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        map.put(AddUserPhotosActivity.class, factory(BaseActivity_MembersInjector.create(dispatchingAndroidInjectorProvider, authRepositoryProvider, databaseRepositoryProvider)));
        return map;
    }

    /**
     * Builds the view model table handed to ViewModelProviderFactory. Keys are view model classes,
     * and each value is a provider whose get constructs a brand-new view model from the memoized
     * repositories. For example, calling get twice on the LoginViewModel entry yields two
     * different LoginViewModel objects that share one AuthRepository.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel() {
        Map<Class<? extends ViewModel>, Provider<ViewModel>> map = new LinkedHashMap<>();
        // Each anonymous provider reads the repository fields at get time, not when the map is
        // built. Every view model therefore receives the component's single repository instances.
        map.put(ChatViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new ChatViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(ChooseCircleViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new ChooseCircleViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(FollowerViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new FollowerViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(SuggestionViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new SuggestionViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(CustomGeofenceViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new CustomGeofenceViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        // Fully qualified because a second GeofenceNotificationViewModel, from the
        // notification.geofence package, is registered below. This one is built from the database
        // repository alone.
        map.put(com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(GroupMapViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new GroupMapViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(TimelineHistoryViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new TimelineHistoryViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(SetLocationMapViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new SetLocationMapViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(LoginViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                // LoginViewModel, like MobileViewModel and OTPViewModel in this map, is built from
                // the auth repository alone and receives no database repository.
                return new LoginViewModel(authRepositoryProvider.get());
            }
        });
        map.put(MainViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new MainViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(NewGroupViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new NewGroupViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(HomeViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new HomeViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(MessageViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new MessageViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(NearMeViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new NearMeViewModel(databaseRepositoryProvider.get());
            }
        });
        map.put(ProfileViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new ProfileViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(MobileViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new MobileViewModel(authRepositoryProvider.get());
            }
        });
        // The other GeofenceNotificationViewModel: a different class and key from the
        // geofenceNotification one, built with both repositories.
        map.put(com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(GroupNotificationViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new GroupNotificationViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(NotificationViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new NotificationViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(OTPViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new OTPViewModel(authRepositoryProvider.get());
            }
        });
        map.put(RequestViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new RequestViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(SearchUserViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new SearchUserViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        map.put(UserProfileViewModel.class, new Provider<ViewModel>() {
            @Override
            public ViewModel get() {
                return new UserProfileViewModel(authRepositoryProvider.get(), databaseRepositoryProvider.get());
            }
        });
        return map;
    }

    /** The subcomponent factory of one contributed class: its injector runs the MembersInjector. */
    private static <T> Provider<AndroidInjector.Factory<?>> factory(MembersInjector<T> membersInjector) {
        // Each get returns a new factory object and nothing is cached. All of these factories
        // share the one MembersInjector captured from the argument, so repeated lookups for the
        // same class allocate only small wrappers.
        return new Provider<AndroidInjector.Factory<?>>() {
            @Override
            public AndroidInjector.Factory<?> get() {
                // The class registered with this provider must be T or a subtype of it. The
                // dispatcher hands this factory instances of that key class, and injectMembers
                // expects a T.
                return new AndroidInjector.Factory<T>() {
                    @Override
                    public AndroidInjector<T> create(T instance) {
                        // create does not keep its argument. The returned injector acts on
                        // whatever instance its inject call receives; in dispatching use, create
                        // and inject are called with the same object.
                        return new AndroidInjector<T>() {
                            @Override
                            public void inject(T instance) {
                                // Fills the instance's injectable fields from the providers
                                // captured when the MembersInjector was created, so unscoped
                                // providers such as the loading dialog yield a new object on each
                                // injection.
                                membersInjector.injectMembers(instance);
                            }
                        };
                    }
                };
            }
        };
    }

    /**
     * Each call builds a whole new factory map and DispatchingAndroidInjector. The second,
     * string-keyed map is empty, so lookups go only through the Class-keyed entries. The callers
     * are inject(SpointApplication) and the unscoped dispatchingAndroidInjectorProvider, so the
     * application and each injected activity or fragment hold their own dispatcher, all backed by
     * the same repositories.
     */
    private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
        return DispatchingAndroidInjector_Factory.newInstance(
                getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.emptyMap());
    }

    /**
     * After this runs, the application holds a dispatcher through which the registered activities
     * and fragments get injected, along with the two shared repositories.
     */
    @Override
    public void inject(SpointApplication instance) {
        // Sets the android injector field kept by DaggerApplication, so later injection requests
        // from activities and fragments resolve through the class map built above.
        DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
        // The application receives the same DatabaseRepository and AuthRepository objects that
        // every injector and view model obtains, because both come from the memoized providers.
        SpointApplication_MembersInjector.injectDatabaseRepository(instance, databaseRepositoryProvider.get());
        SpointApplication_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    }

    /**
     * Collects the single required input before the component exists. build() refuses to run until
     * application(...) has been called with a non-null value.
     */
    private static final class Builder implements AppComponent.Builder {

        private SpointApplication application;

        @Override
        public Builder application(SpointApplication application) {
            // checkNotNull throws NullPointerException at once for a null application, so the
            // failure points at the setter rather than at build().
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // Throws IllegalStateException naming SpointApplication if application(...) was never
            // called. Calling application(...) twice simply keeps the last value.
            Preconditions.checkBuilderRequirement(application, SpointApplication.class);
            return new DaggerAppComponent(application);
        }
    }
}
