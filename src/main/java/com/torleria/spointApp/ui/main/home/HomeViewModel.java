/*
 * Gathers what the home map shows: the signed-in user's groups, the user records of a chosen
 * group's members, one user's record and one user's saved places, each in its own LiveData. Every
 * method starts a load whose consumer sets one LiveData, so callers observe the matching getter
 * and call the loader. getGroupMemberData narrows the member list locally before any read, so only
 * the selected members' records are fetched.
 */
package com.torleria.spointApp.ui.main.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * The home map's data: the signed-in user's groups, the members of the chosen one, the user and
 * the user's saved places.
 */
public class HomeViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<NewGroup>> allGroup = new MutableLiveData<>();
    /**
     * Set only by getGroupMemberData, so it holds the members of the last list passed in.
     */
    private final MutableLiveData<List<User>> allGroupUser = new MutableLiveData<>();
    private final MutableLiveData<User> userInfo = new MutableLiveData<>();
    private final MutableLiveData<List<LocationData>> setLocations = new MutableLiveData<>();

    @Inject
    public HomeViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The groups the signed-in user is a member of, accepted or not. */
    public void loadGroupsByUser() {
        // The uid is read from AuthRepository on each call, not kept in the view model.
        load(toList(databaseRepository.getGroupsOf(authRepository.getCurrentUid()), NewGroup.class), new Consumer<List<NewGroup>>() {
            @Override
            public void accept(List<NewGroup> value) throws Exception {
                allGroup.setValue(value);
            }
        });
    }

    public LiveData<List<NewGroup>> getAllGroup() {
        return allGroup;
    }

    /** The users of the members who accepted and share their location in the circle. */
    public void getGroupMemberData(List<GroupMember> members) {
        List<String> ids = new ArrayList<>();
        for (GroupMember member : members) {
            // A member is kept only when both tests pass. For example, members A (accepted,
            // sharing), B (accepted, not sharing) and C (request sent, sharing) give only A's id.
            if (member.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && member.getIsLocationSharing()) {
                ids.add(member.getUserId());
            }
        }
        load(toList(databaseRepository.getUsersInfo(ids), User.class), new Consumer<List<User>>() {
            @Override
            public void accept(List<User> value) throws Exception {
                allGroupUser.setValue(value);
            }
        });
    }

    public LiveData<List<User>> getAllGroupUser() {
        return allGroupUser;
    }

    public void getCurrentUserInfo(String uid) {
        load(databaseRepository.getUserInfo(uid), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                // toObject gives null for a document that does not exist, so userInfo can be set
                // to null.
                userInfo.setValue(document.toObject(User.class));
            }
        });
    }

    public LiveData<User> getUserInfo() {
        return userInfo;
    }

    public void loadSetLocations(String uid) {
        load(databaseRepository.getSetLocations(uid), new Consumer<QuerySnapshot>() {
            @Override
            public void accept(QuerySnapshot snapshot) throws Exception {
                // Unlike the profile timeline, this has no isEmpty check, so observers get
                // toList's result even when the user has no saved places.
                setLocations.setValue(toList(snapshot, LocationData.class));
            }
        });
    }

    public LiveData<List<LocationData>> getSetLocations() {
        return setLocations;
    }
}
