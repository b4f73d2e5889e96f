package com.torleria.spointApp.ui.main.group;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

/**
 * The groups tab's data: the signed-in user's groups, and their creation, answers and removal.
 * Each change reloads the list.
 */
public class NewGroupViewModel extends BaseViewModel {

    private final AuthRepository authRepository;
    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<List<NewGroup>> allGroup = new MutableLiveData<>();

    @Inject
    public NewGroupViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        this.authRepository = authRepository;
        this.databaseRepository = databaseRepository;
    }

    /** The groups the signed-in user is a member of, accepted or not. */
    public void loadGroupsByUser() {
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

    /** Stores the group with each member's place in it. A new group gets its key and invite code here, at once. */
    public void updateGroupData(NewGroup group) {
        if (group.getKey() == null) {
            group.setKey(databaseRepository.newGroupKey());
            group.setInviteCode(databaseRepository.newInviteCode());
        }
        List<Completable> writes = new ArrayList<>();
        writes.add(databaseRepository.setGroup(group));
        for (GroupMember member : group.getMembers()) {
            writes.add(databaseRepository.setGroupMember(group.getKey(), member));
        }
        write(Completable.merge(writes), new Action() {
            @Override
            public void run() throws Exception {
                loadGroupsByUser();
            }
        });
    }

    /** Removes uid's place in the group and stores the group, already without that member. */
    public void deleteGroupMember(String uid, NewGroup group) {
        write(databaseRepository.deleteGroupMember(uid, group.getKey()).mergeWith(databaseRepository.setGroup(group)),
                new Action() {
                    @Override
                    public void run() throws Exception {
                        loadGroupsByUser();
                    }
                });
    }

    /** Removes the group and every member's place in it. */
    public void deleteGroup(NewGroup group) {
        List<Completable> writes = new ArrayList<>();
        writes.add(databaseRepository.deleteGroup(group.getKey()));
        for (GroupMember member : group.getMembers()) {
            writes.add(databaseRepository.deleteGroupMember(member.getUserId(), group.getKey()));
        }
        write(Completable.merge(writes), new Action() {
            @Override
            public void run() throws Exception {
                loadGroupsByUser();
            }
        });
    }
}
