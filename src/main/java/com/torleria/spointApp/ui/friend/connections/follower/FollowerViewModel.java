package com.torleria.spointApp.ui.friend.connections.follower;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.FollowRequestViewModel;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

/**
 * A user's followers (or, for the Following page, whom the user follows), and the signed-in
 * user's answers, follows, unfollows and cancels from that list.
 */
public class FollowerViewModel extends FollowRequestViewModel {

    private boolean following;

    @Inject
    public FollowerViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The list loadFollower gives: whom the user follows when set, else the user's followers. */
    public void showFollowing(boolean following) {
        this.following = following;
    }

    /** Everyone following uid or asking to; or whom uid follows, after showFollowing(true). */
    @Override
    protected Observable<QuerySnapshot> followerQuery(String uid) {
        return following ? databaseRepository.getFollowing(uid) : databaseRepository.getFollowers(uid);
    }

    @Override
    public void unFollowUser(String userId) {
        write(databaseRepository.removeFollow(authRepository.getCurrentUid(), userId), new Action() {
            @Override
            public void run() throws Exception {
                reloadFollower();
            }
        });
    }

    public void removeContactRequest(String userId) {
        rejectContactRequest(userId);
    }
}
