/*
 * Loads a profile's pieces into separate LiveData: one user's record, the timeline fixes for a
 * given date, saved places, pending follow requests and the follower and following counts. Each
 * method runs one load whose consumer converts the Firestore snapshot and sets its LiveData. The
 * uid is always a parameter, so the same class serves any user. The repositories pass through the
 * constructor to FollowViewModel, and the inherited helpers contactRequests and withStatus split
 * follow records by status.
 */
package com.torleria.spointApp.ui.main.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.FollowViewModel;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * A profile's data: the user, the day's route, saved places and follow counts; the profile tab
 * shows the signed-in user's, and UserProfileViewModel adds what another user's profile needs.
 */
public class ProfileViewModel extends FollowViewModel {

    private final MutableLiveData<List<LocationData>> timeLines = new MutableLiveData<>();
    private final MutableLiveData<List<LocationData>> setLocations = new MutableLiveData<>();
    private final MutableLiveData<User> userInfo = new MutableLiveData<>();
    private final MutableLiveData<List<ContactRequest>> allFollower = new MutableLiveData<>();
    private final MutableLiveData<Integer> followerCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> followingCount = new MutableLiveData<>();

    @Inject
    public ProfileViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The day's fixes, oldest first; null when the day has none. */
    public void getUserTimeLine(String uid, String date) {
        load(databaseRepository.getTimeline(uid, date),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        // An empty snapshot becomes null rather than an empty list, so observers
                        // must treat null as a day with no route. Saved places get no such check.
                        timeLines.setValue(snapshot.isEmpty() ? null : toList(snapshot, LocationData.class));
                    }
                });
    }

    public LiveData<List<LocationData>> getTimeLines() {
        return timeLines;
    }

    public void loadSetLocations(String uid) {
        load(databaseRepository.getSetLocations(uid), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                setLocations.setValue(toList(snapshot, LocationData.class));
            }
        });
    }

    public LiveData<List<LocationData>> getSetLocations() {
        return setLocations;
    }

    public void getCurrentUserInfo(String uid) {
        load(databaseRepository.getUserInfo(uid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // toObject returns null for a document that does not exist, so userInfo can be set
                // to null.
                userInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getUserInfo() {
        return userInfo;
    }

    /** Posts the pending requests to follow uid, and the count of accepted followers. */
    public void getFollower(String uid) {
        load(databaseRepository.getFollowers(uid), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                // One snapshot feeds both values, so the count and the pending list always come
                // from the same read. For example, records with statuses accept, accept and send
                // give a follower count of 2 and a pending list of one request. A record with any
                // other status appears in neither.
                List<ContactRequest> requests = contactRequests(snapshot);
                // The count is set before the list, so observers of the count run first.
                followerCount.setValue(withStatus(requests, Constants.CONTACT_REQUEST_ACCEPT).size());
                allFollower.setValue(withStatus(requests, Constants.CONTACT_REQUEST_SEND));
            }
        });
    }

    public LiveData<List<ContactRequest>> getAllFollower() {
        return allFollower;
    }

    public LiveData<Integer> getFollowerCount() {
        return followerCount;
    }

    /** Posts how many users uid follows. */
    public void getFollowing(String uid) {
        load(databaseRepository.getFollowing(uid),
                new Consumer<QuerySnapshot>() {
                    @Override
                    public void accept(QuerySnapshot snapshot) throws Exception {
                        // Only accepted records count toward following; requests that were sent
                        // but not answered are left out.
                        followingCount.setValue(withStatus(contactRequests(snapshot), Constants.CONTACT_REQUEST_ACCEPT).size());
                    }
                });
    }

    public LiveData<Integer> getFollowingCount() {
        return followingCount;
    }
}
