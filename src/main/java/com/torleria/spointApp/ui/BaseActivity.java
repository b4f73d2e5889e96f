package com.torleria.spointApp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.firebase.firestore.DocumentSnapshot;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.PushNotification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.chooseGenderDOB.ChooseGenderDOBActivity;
import com.torleria.spointApp.ui.main.MainActivity;
import com.torleria.spointApp.ui.permission.DefaultLaunchActivity;
import com.torleria.spointApp.ui.registration.RegistrationActivity;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;

import java.util.List;

import javax.inject.Inject;

import dagger.android.support.DaggerAppCompatActivity;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's screens: the injected repositories, the progress dialog and the route a
 * signed-in user takes once the profile is loaded.
 */
public abstract class BaseActivity extends DaggerAppCompatActivity implements View.OnClickListener {

    @Inject
    public AuthRepository authRepository;

    @Inject
    public DatabaseRepository databaseRepository;

    public SpointApplication mApp;
    /** Set by screens that route on to the next one. */
    public boolean isNavigate;
    /** The push that launched the app, handed on to the screen it opens. */
    public PushNotification notification;
    protected ProgressDialog progressDialog;
    /** Cleared when the screen is destroyed. */
    protected final CompositeDisposable baseDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = SpointApplication.getInstance();
    }

    @Override
    protected void onDestroy() {
        baseDisposable.clear();
        hideProgress();
        super.onDestroy();
    }

    /** The action bar's up arrow goes back, as the back button does. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Screens that listen to their own views' clicks override this. */
    @Override
    public void onClick(View view) {
    }

    public void showProgress(String message) {
        showProgress(message, false);
    }

    public void showProgressCancelable(String message) {
        showProgress(message, true);
    }

    private void showProgress(String message, boolean cancelable) {
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the signed-in user's profile into mApp.mUser and routes on. Without a profile the
     * user completes it, or starts registration; with chooseLauncher, a user who has not chosen a default screen
     * chooses it first; a complete profile ends in MainActivity.
     */
    public void retrieveProfileData(boolean chooseLauncher) {
        databaseRepository.getUserInfo(authRepository.getCurrentUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentSnapshot>() {
            @Override
            public void onSubscribe(Disposable d) {
                baseDisposable.add(d);
            }

            @Override
            public void onNext(DocumentSnapshot documentSnapshot) {
                User user = documentSnapshot.toObject(User.class);
                if (user == null || !Utilities.has(user.getFullname())) {
                    // The names given at registration finish the profile; without them it starts over.
                    boolean named = Utilities.has(SharedPrefs.loadPref(BaseActivity.this, getString(R.string.firstName), null));
                    navigate(new Intent(BaseActivity.this, named ? ChooseGenderDOBActivity.class : RegistrationActivity.class));
                    return;
                }
                mApp.mUser = user;
                if (chooseLauncher && user.getDefaultLauncher() == -1) {
                    navigate(new Intent(BaseActivity.this, DefaultLaunchActivity.class));
                } else {
                    navigate(new Intent(BaseActivity.this, MainActivity.class));
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                mApp.makeText(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Lists the users of these user documents as they arrive: each one that exists and isListed
     * accepts goes into users, and its name into names; a failure shows its message.
     */
    protected void listUsers(Observable<DocumentSnapshot> documents, final List<User> users, final ArrayAdapter<String> names) {
        baseDisposable.add(documents
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DocumentSnapshot>() {
                    @Override
                    public void accept(DocumentSnapshot snapshot) throws Exception {
                        User user = snapshot.toObject(User.class);
                        if (user != null && isListed(user)) {
                            users.add(user);
                            names.add(User.toCamelCase(user.getFullname()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mApp.makeText(e.getMessage());
                    }
                }));
    }

    /**
     * Runs the write off the main thread; when it ends, hides any progress and then runs onDone,
     * or shows the failure's message.
     */
    protected void write(Completable change, final Action onDone) {
        baseDisposable.add(change
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgress();
                        onDone.run();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        hideProgress();
                        mApp.makeText(e.getMessage());
                    }
                }));
    }

    /** Whether listUsers lists this user; screens that leave some out override it. */
    protected boolean isListed(User user) {
        return true;
    }

    private void navigate(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (notification != null) {
            intent.putExtra("notification", notification);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        finish();
    }
}
