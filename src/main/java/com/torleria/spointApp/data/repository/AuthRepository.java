/*
 * Wraps Firebase Auth in lazy RxJava Completables: each sign-in, link or unlink starts only when
 * its Completable is subscribed, and DatabaseRepository.complete turns the Firebase Task's outcome
 * into completion or error. The current user is read from the shared FirebaseAuth instance on
 * every call, so results follow sign-ins and sign-outs made anywhere in the app.
 */
package com.torleria.spointApp.data.repository;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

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
        // Null when nobody is signed in, so callers must handle a missing uid.
        return user == null ? null : user.getUid();
    }

    public Completable signInWithCredential(AuthCredential credential) {
        // defer builds the Firebase Task at subscription, so creating the Completable does nothing
        // and each resubscription, such as a retry, starts a new sign-in.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return DatabaseRepository.complete(firebaseAuth.signInWithCredential(credential));
            }
        });
    }

    public Completable linkWithCredential(AuthCredential credential) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                // The current user is read at subscription. When nobody is signed in it is null,
                // and the NullPointerException thrown inside the callable reaches the subscriber
                // as an error.
                return DatabaseRepository.complete(firebaseAuth.getCurrentUser().linkWithCredential(credential));
            }
        });
    }

    public Completable unlink(String providerId) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return DatabaseRepository.complete(firebaseAuth.getCurrentUser().unlink(providerId));
            }
        });
    }

    public void signOut() {
        firebaseAuth.signOut();
    }
}
