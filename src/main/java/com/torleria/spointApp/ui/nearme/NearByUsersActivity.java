package com.torleria.spointApp.ui.nearme;

import android.os.Bundle;

import com.torleria.spointApp.R;
import com.torleria.spointApp.data.repository.DatabaseRepository;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.main.nearme.NearByUsersFragment;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import javax.inject.Inject;

/**
 * Near me, from Settings: hosts NearByUsersFragment, which lists the people around the user, and
 * tells it it is shown.
 */
public class NearByUsersActivity extends BaseActivity {

    @Inject
    ViewModelProviderFactory providerFactory;

    @Inject
    DatabaseRepository databaseRepository;

    private NearByUsersFragment mNearByUsersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_users);
        mNearByUsersFragment = new NearByUsersFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.near_by_users_container, mNearByUsersFragment).commitNow();
    }

    /** The fragment's view exists from onStart on; becoming visible asks a user without photos to add some. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mNearByUsersFragment.setUserVisibleHint(true);
    }
}
