/*
 * Runs a credential sign-in through AuthRepository and reports its progress as StateResource
 * values, which the screen reads through observeLogin. signInWithCredential does the work on the
 * IO scheduler and delivers results on the main thread. It moves onLogin to loading and then to
 * success or error. Each subscription's Disposable is kept in one CompositeDisposable, which
 * onCleared clears when the ViewModel is discarded.
 */
package com.torleria.spointApp.ui.mobile;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.utils.StateResource;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class MobileViewModel extends ViewModel {

    private static final String TAG = "LoginViewModel";

    private MediatorLiveData<StateResource> onLogin;
    private CompositeDisposable disposable;
    private AuthRepository authRepository;

    @Inject
    public MobileViewModel(AuthRepository authRepository) {
        this.onLogin = new MediatorLiveData<>();
        this.disposable = new CompositeDisposable();
        this.authRepository = authRepository;
    }

    public void signInWithCredential(AuthCredential credential, String method) {
        authRepository.signInWithCredential(credential)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the caller's thread, so the setValue below requires
                        // signInWithCredential to be called from the main thread.
                        disposable.add(d);
                        onLogin.setValue(StateResource.loading());
                    }

                    @Override
                    public void onComplete() {
                        SpointApplication.logCompletedRegistrationEvent(method);
                        // The success value carries the method string, so an observer can tell
                        // which sign-in route finished.
                        onLogin.setValue(StateResource.success(method));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A collision also gets a toast, built on the Facebook SDK's application
                        // context, but the error state is still published below.
                        if (e instanceof FirebaseAuthUserCollisionException)
                            Toast.makeText(FacebookSdk.getApplicationContext(), "User with Email id already exists", Toast.LENGTH_SHORT).show();
                        onLogin.setValue(StateResource.error(e.getMessage()));
                    }
                });
    }

    public LiveData<StateResource> observeLogin() {
        return onLogin;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear, unlike dispose, leaves the container reusable; here it stops any in-flight
        // sign-in from posting to onLogin.
        disposable.clear();
    }

}
