package com.torleria.spointApp.data.repository;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;

/**
 * The signed-in user, over Firebase Auth.
 */
@Singleton
public class AuthRepository {

    private final FirebaseAuth firebaseAuth;

    @Inject
    public AuthRepository() {
        firebaseAuth = FirebaseAuth.getInstance();
    }

    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /** The signed-in user's uid, or null when signed out. */
    public String getCurrentUid() {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        return user == null ? null : user.getUid();
    }

    private static Completable complete(Task<?> task) {
        return Completable.create(emitter -> task
                .addOnSuccessListener(result -> emitter.onComplete())
                .addOnFailureListener(emitter::onError));
    }

    public Completable signInWithCredential(AuthCredential credential) {
        return Completable.defer(() -> complete(firebaseAuth.signInWithCredential(credential)));
    }

    public Completable linkWithCredential(AuthCredential credential) {
        return Completable.defer(() -> complete(firebaseAuth.getCurrentUser().linkWithCredential(credential)));
    }

    public Completable unlink(String providerId) {
        return Completable.defer(() -> complete(firebaseAuth.getCurrentUser().unlink(providerId)));
    }

    public void signOut() {
        firebaseAuth.signOut();
    }
}
