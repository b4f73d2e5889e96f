package com.torleria.spointApp.data.repository;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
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
        return user == null ? null : user.getUid();
    }

    private static Completable complete(Task<?> task) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                task.addOnSuccessListener(new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        emitter.onComplete();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        emitter.onError(e);
                    }
                });
            }
        });
    }

    public Completable signInWithCredential(AuthCredential credential) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return complete(firebaseAuth.signInWithCredential(credential));
            }
        });
    }

    public Completable linkWithCredential(AuthCredential credential) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return complete(firebaseAuth.getCurrentUser().linkWithCredential(credential));
            }
        });
    }

    public Completable unlink(String providerId) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return complete(firebaseAuth.getCurrentUser().unlink(providerId));
            }
        });
    }

    public void signOut() {
        firebaseAuth.signOut();
    }
}
