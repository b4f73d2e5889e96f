/*
 * Saves a circle and reports the outcome through one StateResource LiveData. updateGroupData gives
 * a new circle its key and invite code, posts LOADING, then posts SUCCESS with the key or ERROR
 * with the message once the write ends. updateGroupMember writes a member record and posts
 * nothing.
 */
package com.torleria.spointApp.ui.circle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.viewModels.BaseViewModel;

import javax.inject.Inject;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Creates a circle and its creator's membership.
 */
public class ChooseCircleViewModel extends BaseViewModel {

    private final DatabaseRepository databaseRepository;
    private final MutableLiveData<StateResource> createGroup = new MutableLiveData<>();

    @Inject
    public ChooseCircleViewModel(DatabaseRepository databaseRepository) {
        this.databaseRepository = databaseRepository;
    }

    /** Stores the group; a new one gets its key and invite code first, so they are set by the time SUCCESS is posted. */
    public void updateGroupData(NewGroup group) {
        if (group.getKey() == null) {
            group.setKey(databaseRepository.newGroupKey());
            group.setInviteCode(databaseRepository.newInviteCode());
        }
        // LOADING is posted before the write starts, so the observer can show progress right away.
        createGroup.setValue(StateResource.loading());
        write(databaseRepository.setGroup(group),
                new Action() {
                    @Override
                    public void run() throws Exception {
                        // SUCCESS carries the circle key, which the observer needs for the
                        // follow-up member write.
                        createGroup.setValue(StateResource.success(group.getKey()));
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The error's message is passed on and may be null.
                        createGroup.setValue(StateResource.error(e.getMessage()));
                    }
                });
    }

    public LiveData<StateResource> observeCreateGroup() {
        return createGroup;
    }

    /**
     * Fire and forget: no state is posted, so callers are not told whether the member was stored.
     */
    public void updateGroupMember(String groupKey, GroupMember member) {
        write(databaseRepository.setGroupMember(groupKey, member));
    }
}
