/*
 * Loads one group document and then, in a second nested load, the users whose location appears on
 * the group map. loadGroupInfo posts loading to callState, then the group to groupInfo, then the
 * users to allGroupMember, then success with the key. A missing group instead posts null to both
 * data holders and an error. An observer of callState can therefore treat success as meaning that
 * groupInfo and allGroupMember are both filled for that key.
 */
package com.torleria.spointApp.ui.group.groupMap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

/**
 * A group and the users of its accepted members who share their location there, for the group map.
 */
public class GroupMapViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    /**
     * Moves from loading to either success, carrying the group key, or error.
     */
    private final MutableLiveData<StateResource> callState = new MutableLiveData<>();
    private final MutableLiveData<NewGroup> groupInfo = new MutableLiveData<>();
    private final MutableLiveData<List<User>> allGroupMember = new MutableLiveData<>();

    @Inject
    public GroupMapViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    public LiveData<StateResource> observeCallState() {
        return callState;
    }

    /** Posts the group, then its members; both null when the group is gone. */
    public void loadGroupInfo(String key) {
        callState.setValue(StateResource.loading());
        load(databaseRepository.getGroup(key), new Consumer<DocumentSnapshot>() {
            @Override
            public void accept(DocumentSnapshot document) throws Exception {
                NewGroup group = document.toObject(NewGroup.class);
                // Posted before the null check, so groupInfo observers also receive null for a
                // missing group.
                groupInfo.setValue(group);
                if (group == null) {
                    // Observers receive null rather than keeping an earlier group's members.
                    allGroupMember.setValue(null);
                    callState.setValue(StateResource.error("Group not found"));
                    return;
                }
                List<String> ids = new ArrayList<>();
                for (GroupMember member : group.getMembers()) {
                    // For members A (accepted, sharing), B (accepted, not sharing) and C (pending,
                    // sharing), ids is [A].
                    if (member.getRequestStatus() == Constants.CONTACT_REQUEST_ACCEPT && member.getIsLocationSharing()) {
                        ids.add(member.getUserId());
                    }
                }
                // Nested inside the group load, so users are requested only after the member
                // filter has run; success is posted only once the users have arrived.
                load(toList(databaseRepository.getUsersInfo(ids), User.class), new Consumer<List<User>>() {
                    @Override
                    public void accept(List<User> users) throws Exception {
                        allGroupMember.setValue(users);
                        callState.setValue(StateResource.success(key));
                    }
                });
            }
        });
    }

    public LiveData<NewGroup> getGroupInfo() {
        return groupInfo;
    }

    public LiveData<List<User>> getAllGroupMember() {
        return allGroupMember;
    }
}
