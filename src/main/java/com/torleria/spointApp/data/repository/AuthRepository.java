package com.torleria.spointApp.data.repository;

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

    public Completable signInWithCredential(AuthCredential credential) {
        return Completable.create(emitter -> firebaseAuth.signInWithCredential(credential)
                .addOnSuccessListener(result -> emitter.onComplete())
                .addOnFailureListener(emitter::onError));
    }
}
