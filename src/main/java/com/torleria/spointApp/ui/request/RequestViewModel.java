package com.torleria.spointApp.ui.request;

import com.google.firebase.firestore.QuerySnapshot;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.viewModels.FollowRequestViewModel;

import javax.inject.Inject;

import io.reactivex.Observable;

/**
 * The requests waiting for the signed-in user's answer, and the follow-back that may follow.
 */
public class RequestViewModel extends FollowRequestViewModel {

    @Inject
    public RequestViewModel(AuthRepository authRepository, DatabaseRepository databaseRepository) {
        super(authRepository, databaseRepository);
    }

    /** The pending requests to follow uid. */
    @Override
    protected Observable<QuerySnapshot> followerQuery(String uid) {
        return databaseRepository.getFollowerRequests(uid);
    }
}
