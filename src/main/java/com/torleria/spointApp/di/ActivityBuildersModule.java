/*
 * Registers each listed activity and fragment with Dagger's Android injection so that each can
 * have its @Inject fields filled from the dependency graph. For every abstract method, Dagger
 * generates a subcomponent for the returned class at build time and binds that subcomponent's
 * injector factory into a map keyed by the class. At runtime a screen calls
 * AndroidInjection.inject, or the support-fragment variant, which looks up its own class in that
 * map and injects it. The module takes effect only when a component lists it. The generated
 * subcomponents name no modules of their own, so every binding they use comes from that parent
 * component.
 */
package com.torleria.spointApp.di;

import com.torleria.spointApp.ui.block.BlockUserActivity;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity;
import com.torleria.spointApp.ui.circle.ChooseCircleNameActivity;
import com.torleria.spointApp.ui.circle.createCircle.CreateCircleActivity;
import com.torleria.spointApp.ui.circle.joinCircle.JoinCircleActivity;
import com.torleria.spointApp.ui.editProfile.EditProfileActivity;
import com.torleria.spointApp.ui.faq.FaqActivity;
import com.torleria.spointApp.ui.favorite.FavouriteActivity;
import com.torleria.spointApp.ui.friend.ContactsActivity;
import com.torleria.spointApp.ui.friend.connections.follower.FollowerFragment;
import com.torleria.spointApp.ui.friend.connections.suggestion.SuggestionFragment;
import com.torleria.spointApp.ui.geofence.customGeofence.CustomGeofenceActivity;
import com.torleria.spointApp.ui.geofence.geofenceMember.GeofenceMembersActivity;
import com.torleria.spointApp.ui.geofence.geofenceNotification.GeofenceNotificationActivity;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.ui.group.groupMap.GroupMapActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineDetailActivity;
import com.torleria.spointApp.ui.historyTimeline.TimelineHistoryActivity;
import com.torleria.spointApp.ui.invite.InviteUsersActivity;
import com.torleria.spointApp.ui.linkAccount.LinkAccountActivity;
import com.torleria.spointApp.ui.location.setLocation.SetLocationActivity;
import com.torleria.spointApp.ui.location.setLocationMap.SetLocationMapActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.main.group.NewGroupFragment;
import com.torleria.spointApp.ui.main.home.HomeFragment;
import com.torleria.spointApp.ui.main.message.MessageFragment;
import com.torleria.spointApp.ui.main.nearme.NearByUsersFragment;
import com.torleria.spointApp.ui.main.profile.ProfileFragment;
import com.torleria.spointApp.ui.message.MessagesActivity;
import com.torleria.spointApp.ui.mobile.MobileActivity;
import com.torleria.spointApp.ui.nearme.NearByUsersActivity;
import com.torleria.spointApp.ui.nearme.NearMeUserDetailsActivity;
import com.torleria.spointApp.ui.notification.NotificationsActivity;
import com.torleria.spointApp.ui.notification.geofence.GeofenceNotificationsFragment;
import com.torleria.spointApp.ui.notification.group.GroupNotificationsFragment;
import com.torleria.spointApp.ui.notification.open.NotificationsFragment;
import com.torleria.spointApp.ui.otp.OTPVerificationActivity;
import com.torleria.spointApp.ui.permission.AutoStartPermissionActivity;
import com.torleria.spointApp.ui.permission.ContactPermissionActivity;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.ui.request.RequestsActivity;
import com.torleria.spointApp.ui.search.facebookFriends.FacebookUserActivity;
import com.torleria.spointApp.ui.search.searchUser.SearchUserActivity;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.ui.setting.SettingsActivity;
import com.torleria.spointApp.ui.sos.SOSActivity;
import com.torleria.spointApp.ui.splash.SplashActivity;
import com.torleria.spointApp.ui.subscription.NewSubscriptionActivity;
import com.torleria.spointApp.ui.subscription.SubscriptionActivity;
import com.torleria.spointApp.ui.userphoto.AddUserPhotosActivity;
import com.torleria.spointApp.ui.userprofile.UserProfileActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * The activities and fragments that get injected.
 */
@Module
public abstract class ActivityBuildersModule {

    /**
     * Dagger reads this signature only at build time, and nothing calls the method. Lookup uses
     * the exact runtime class, so the return type must be the concrete class that calls inject. A
     * subclass of BlockUserActivity would find no map entry, and its inject call would throw
     * IllegalArgumentException.
     */
    @ContributesAndroidInjector
    abstract BlockUserActivity contributeBlockUserActivity();

    /**
     * Deleting an entry still compiles, because nothing links the entry to the screen's inject
     * call. The failure then shows up only when ChatActivity opens and tries to inject itself.
     */
    @ContributesAndroidInjector
    abstract ChatActivity contributeChatActivity();

    @ContributesAndroidInjector
    abstract ChooseGenderDOBActivity contributeChooseGenderDOBActivity();

    @ContributesAndroidInjector
    abstract ChooseCircleNameActivity contributeChooseCircleNameActivity();

    @ContributesAndroidInjector
    abstract CreateCircleActivity contributeCreateCircleActivity();

    @ContributesAndroidInjector
    abstract JoinCircleActivity contributeJoinCircleActivity();

    @ContributesAndroidInjector
    abstract EditProfileActivity contributeEditProfileActivity();

    @ContributesAndroidInjector
    abstract FaqActivity contributeFaqActivity();

    @ContributesAndroidInjector
    abstract ContactsActivity contributeContactsActivity();

    /**
     * Fragments are registered here beside the activities, not inside an activity's subcomponent.
     * The support injector walks up from the fragment through parent fragments, then the activity,
     * then the Application, and uses the first HasAndroidInjector it finds. That injector's map
     * must contain this key, or injecting FollowerFragment throws.
     */
    @ContributesAndroidInjector
    abstract FollowerFragment contributeFollowerFragment();

    @ContributesAndroidInjector
    abstract SuggestionFragment contributeSuggestionFragment();

    /**
     * Each entry covers one class only, however closely the screens are related.
     * CustomGeofenceActivity, GeofenceMembersActivity and GeofenceNotificationActivity each need
     * their own method.
     */
    @ContributesAndroidInjector
    abstract CustomGeofenceActivity contributeCustomGeofenceActivity();

    @ContributesAndroidInjector
    abstract GeofenceMembersActivity contributeGeofenceMembersActivity();

    @ContributesAndroidInjector
    abstract GeofenceNotificationActivity contributeGeofenceNotificationActivity();

    @ContributesAndroidInjector
    abstract GroupDetailActivity contributeGroupDetailActivity();

    @ContributesAndroidInjector
    abstract GroupLocationSharingActivity contributeGroupLocationSharingActivity();

    @ContributesAndroidInjector
    abstract GroupMapActivity contributeGroupMapActivity();

    @ContributesAndroidInjector
    abstract TimelineDetailActivity contributeTimelineDetailActivity();

    @ContributesAndroidInjector
    abstract TimelineHistoryActivity contributeTimelineHistoryActivity();

    @ContributesAndroidInjector
    abstract InviteUsersActivity contributeInviteUsersActivity();

    @ContributesAndroidInjector
    abstract LinkAccountActivity contributeLinkAccountActivity();

    /**
     * Two different classes share the simple name ChooseNameActivity, so one import cannot cover
     * both. Both return types are fully qualified, and the method names differ so that the
     * generated subcomponent classes, which are named after the methods, do not collide.
     */
    @ContributesAndroidInjector
    abstract com.torleria.spointApp.ui.location.ChooseNameActivity contributeLocationChooseNameActivity();

    /**
     * This key is the chooseName package's class and is separate from the one above. Injection of
     * either class looks up only its own entry, so removing one leaves the other working.
     */
    @ContributesAndroidInjector
    abstract com.torleria.spointApp.ui.location.chooseName.ChooseNameActivity contributeChoosenameChooseNameActivity();

    @ContributesAndroidInjector
    abstract SetLocationActivity contributeSetLocationActivity();

    @ContributesAndroidInjector
    abstract FavouriteActivity contributeFavouriteActivity();

    @ContributesAndroidInjector
    abstract SetLocationMapActivity contributeSetLocationMapActivity();

    @ContributesAndroidInjector
    abstract LoginActivity contributeLoginActivity();

    @ContributesAndroidInjector
    abstract MainActivity contributeMainActivity();

    /**
     * Like the other fragment entries, this one builds an unscoped subcomponent. Each
     * NewGroupFragment instance therefore gets fresh instances of any unscoped bindings, even when
     * the same host activity is reused.
     */
    @ContributesAndroidInjector
    abstract NewGroupFragment contributeNewGroupFragment();

    @ContributesAndroidInjector
    abstract HomeFragment contributeHomeFragment();

    @ContributesAndroidInjector
    abstract MessageFragment contributeMessageFragment();

    /**
     * NearByUsersFragment here and NearByUsersActivity below are different keys. A method is
     * needed for each class that calls inject, not one per feature.
     */
    @ContributesAndroidInjector
    abstract NearByUsersFragment contributeNearByUsersFragment();

    @ContributesAndroidInjector
    abstract ProfileFragment contributeProfileFragment();

    @ContributesAndroidInjector
    abstract MessagesActivity contributeMessagesActivity();

    @ContributesAndroidInjector
    abstract MobileActivity contributeMobileActivity();

    @ContributesAndroidInjector
    abstract NearByUsersActivity contributeNearByUsersActivity();

    @ContributesAndroidInjector
    abstract NearMeUserDetailsActivity contributeNearMeUserDetailsActivity();

    @ContributesAndroidInjector
    abstract NotificationsActivity contributeNotificationsActivity();

    /**
     * These notification fragments are keyed separately from GeofenceNotificationActivity above,
     * despite the similar names. The map compares class objects, not names or packages.
     */
    @ContributesAndroidInjector
    abstract GeofenceNotificationsFragment contributeGeofenceNotificationsFragment();

    @ContributesAndroidInjector
    abstract GroupNotificationsFragment contributeGroupNotificationsFragment();

    @ContributesAndroidInjector
    abstract NotificationsFragment contributeNotificationsFragment();

    @ContributesAndroidInjector
    abstract OTPVerificationActivity contributeOTPVerificationActivity();

    @ContributesAndroidInjector
    abstract AutoStartPermissionActivity contributeAutoStartPermissionActivity();

    @ContributesAndroidInjector
    abstract ContactPermissionActivity contributeContactPermissionActivity();

    /**
     * A method with no scope annotation yields an unscoped subcomponent. Putting a scope
     * annotation on the method scopes that subcomponent, so objects of that scope are shared only
     * within one injection of this activity, and the parent component must provide the matching
     * bindings.
     */
    @ContributesAndroidInjector
    abstract DefaultLaunchActivity contributeDefaultLaunchActivity();

    @ContributesAndroidInjector
    abstract LocationPermissionActivity contributeLocationPermissionActivity();

    @ContributesAndroidInjector
    abstract RegistrationActivity contributeRegistrationActivity();

    @ContributesAndroidInjector
    abstract RequestsActivity contributeRequestsActivity();

    @ContributesAndroidInjector
    abstract FacebookUserActivity contributeFacebookUserActivity();

    @ContributesAndroidInjector
    abstract SearchUserActivity contributeSearchUserActivity();

    @ContributesAndroidInjector
    abstract SelectUserActivity contributeSelectUserActivity();

    @ContributesAndroidInjector
    abstract SettingsActivity contributeSettingsActivity();

    @ContributesAndroidInjector
    abstract SOSActivity contributeSOSActivity();

    /**
     * Order within the module does not matter. Dagger collects the entries into one map, and each
     * is reached only through its class key when the screen injects itself.
     */
    @ContributesAndroidInjector
    abstract SplashActivity contributeSplashActivity();

    @ContributesAndroidInjector
    abstract NewSubscriptionActivity contributeNewSubscriptionActivity();

    /**
     * Each subscription activity has its own entry. Duplicating a method for the same class would
     * give two bindings for one map key, which Dagger rejects at build time.
     */
    @ContributesAndroidInjector
    abstract SubscriptionActivity contributeSubscriptionActivity();

    @ContributesAndroidInjector
    abstract AddUserPhotosActivity contributeAddUserPhotosActivity();

    /**
     * To add a screen, add an abstract, parameterless method of this shape with a unique name
     * returning the new class, and have that class call the matching inject method before using
     * injected fields.
     */
    @ContributesAndroidInjector
    abstract UserProfileActivity contributeUserProfileActivity();
}
