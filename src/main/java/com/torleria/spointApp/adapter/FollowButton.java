package com.torleria.spointApp.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.data.model.ContactRequest;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.interfaces.SearchUser;
import com.torleria.spointApp.utils.Constants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The follow button of a user row: it reads the signed-in user's request to that user and offers
 * Follow, Requested (tap cancels) or Following (tap unfollows), passing the tap to a SearchUser.
 */
class FollowButton {

    private FollowButton() {
    }

    static void bind(TextView button, User user, String myId, DatabaseRepository databaseRepository,
                     SearchUser callBack, CompositeDisposable disposable) {
        // Hidden until the answer arrives, and for oneself; the tag drops answers for a row that
        // was recycled meanwhile.
        button.setVisibility(View.GONE);
        button.setOnClickListener(null);
        button.setTag(user.getId());
        if (myId == null || user.getId() == null || user.getId().equalsIgnoreCase(myId)) {
            return;
        }
        disposable.add(databaseRepository.getFollowerStatus(user.getId(), myId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DocumentSnapshot>() {
                    @Override
                    public void accept(DocumentSnapshot snapshot) throws Exception {
                        if (!user.getId().equals(button.getTag())) {
                            return;
                        }
                        ContactRequest request = snapshot.toObject(ContactRequest.class);
                        int status = request == null ? -1 : request.getRequestStatus();
                        if (status == Constants.CONTACT_REQUEST_SEND) {
                            button.setText(R.string.item_requested);
                        } else if (status == Constants.CONTACT_REQUEST_ACCEPT) {
                            button.setText(R.string.item_following);
                        } else {
                            button.setText(R.string.item_follow);
                        }
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hidden after a tap, so a second tap cannot repeat the request before the
                                // row is bound again.
                                button.setVisibility(View.GONE);
                                if (status == Constants.CONTACT_REQUEST_SEND) {
                                    callBack.cancelContactRequest(user);
                                } else if (status == Constants.CONTACT_REQUEST_ACCEPT) {
                                    callBack.unfollow(user);
                                } else {
                                    callBack.validateContactRequest(user);
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }));
    }
}
