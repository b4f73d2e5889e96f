/*
 * Activity for naming a location: the user either types a name or taps one of the preset
 * suggestions, and the result goes back to the screen that launched it. onCreate picks the
 * suggestion list from an Intent extra when present, otherwise from shared preferences, and keeps
 * any list of names already taken. init binds the views and click handlers, and setAdapter then
 * fills the suggestions and sets their label. A suggestion tap reaches addPresetLocation, which
 * fills the text field, and the done button returns RESULT_OK with the name as the Intent's data
 * Uri once it is non-empty and not taken.
 */
package com.torleria.spointApp.ui.location.chooseName;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torleria.spointApp.R;
import com.torleria.spointApp.adapter.PresetForMeAdapter;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;

import java.util.ArrayList;

/**
 * Serves both as the click listener for the toolbar back icon and as the SetLocationsCallBack
 * given to PresetForMeAdapter, which is how suggestion taps reach this screen.
 */
public class ChooseNameActivity extends BaseActivity implements View.OnClickListener, SetLocationsCallBack {
    private static final String TAG = ChooseNameActivity.class.getSimpleName();
    private Context mContext;
    private AppCompatImageView imgToolbarBack;
    private RecyclerView mPresetLocationList;
    private AppCompatTextView mSuggestedPlacesLabel;
    private AppCompatEditText mChooseNameEditText;

    private PresetForMeAdapter mPresetForMeAdapter;
    /**
     * List behind the suggestion RecyclerView; its size decides whether the label says there are
     * suggestions or none.
     */
    private ArrayList<String> locationPreSetForMe;
    /**
     * Names the caller already uses; when the extra is absent this stays null and the duplicate
     * check is skipped entirely.
     */
    private ArrayList<String> mSetLocationNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_name);

        mContext = this;


        // A list passed by the caller wins, and the saved preference list under the
        // locationPreSetForMe key is only the fallback.
        if (getIntent().hasExtra(Constants.PRESET_LIST)) {
            locationPreSetForMe = getIntent().getExtras().getStringArrayList(Constants.PRESET_LIST);
        } else {
            locationPreSetForMe = SharedPrefs.getArrayList(mContext, mContext.getResources().getString(R.string.locationPreSetForMe));
        }

        if (getIntent().hasExtra(Constants.SET_LOCATION_NAME_LIST))
            mSetLocationNameList = getIntent().getExtras().getStringArrayList(Constants.SET_LOCATION_NAME_LIST);

        // Order matters: setAdapter relies on the list and label views that init finds, so
        // swapping these calls would leave them null.
        init();
        setAdapter();
    }

    private void init() {
        // Below API 23 the status bar gets the light flag and a black color; newer versions keep
        // the theme's settings.
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar title is suppressed because the toolbar layout shows its own title text,
        // set further down.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }

        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
        imgToolbarBack.setOnClickListener(this);

        mChooseNameEditText = findViewById(R.id.choose_name);
        AppCompatImageView cancelTextIV = findViewById(R.id.cancel_text);
        cancelTextIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field and removes any validation error, so a previous "empty" or
                // "taken" message does not linger.
                if (mChooseNameEditText != null)
                    mChooseNameEditText.setText("");
                mChooseNameEditText.setError(null);
            }
        });

        AppCompatTextView titleText = toolbar.findViewById(R.id.title);
        titleText.setText(mContext.getResources().getString(R.string.choose_name_label));

        mPresetLocationList = findViewById(R.id.preset_location_list);
        mSuggestedPlacesLabel = findViewById(R.id.suggested_places_label_text);

        AppCompatTextView doneTV = findViewById(R.id.done_btn);
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means "  Office  " is both compared and returned as "Office".
                String locationName = mChooseNameEditText.getText().toString().trim();

                // When Utilities.has rejects the trimmed text, the field shows the empty-name
                // error and nothing is returned.
                if (!Utilities.has(locationName)) {
                    mChooseNameEditText.setError(mContext.getString(R.string.choose_name_empty));
                } else {
                    boolean locationExists = false;
                    // Comparison is case-insensitive, so typing "OFFICE" when "Office" is taken
                    // sets locationExists and shows the choose-a-different-name error.
                    if (mSetLocationNameList != null && mSetLocationNameList.size() > 0) {
                        for (String name : mSetLocationNameList) {
                            if (locationName.equalsIgnoreCase(name)) {
                                locationExists = true;
                            }
                        }
                    }

                    if (!locationExists) {
                        Intent intent = new Intent();
                        // The caller gets the chosen name by reading the result Intent's data Uri.
                        intent.setData(Uri.parse(locationName));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        // Must follow finish so that the closing slide animation replaces the
                        // default transition.
                        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
                    } else {
                        mChooseNameEditText.setError(mContext.getString(R.string.choose_different_name_empty));
                    }
                }
            }
        });
    }

    private void setAdapter() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            // Handing this activity to the adapter as the callback is what makes a tapped
            // suggestion land in addPresetLocation; the user object comes from BaseActivity's
            // mApp.
            mPresetForMeAdapter = new PresetForMeAdapter(mContext, locationPreSetForMe, true, this, mApp.mUser, false);
            mPresetLocationList.setLayoutManager(layoutManager);
            mPresetLocationList.setAdapter(mPresetForMeAdapter);

            // An empty list switches the label to the no-suggestions text; otherwise the usual
            // suggestions heading is shown.
            if (locationPreSetForMe.size() == 0) {
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.no_suggestions_label));
            } else {
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.suggestions_label));
            }

        } catch (Exception e) {
            // Errors here, such as a null suggestion list reaching the size check, are printed and
            // swallowed, so the screen opens with whatever setup finished before them.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only imgToolbarBack uses this listener; closing this way leaves the result unset, which
        // the caller receives as RESULT_CANCELED.
        if (v == imgToolbarBack) {
            finish();
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Skips super and finishes with the custom slide animation; no result is set, so the
        // caller sees a cancel.
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }


    /**
     * These empty methods exist only to satisfy SetLocationsCallBack; this screen acts on
     * addPresetLocation alone.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void addPresetLocation(String presetLocation) {
        // Only copies the suggestion into the field; pressing done is still needed, so the
        // duplicate check also applies to preset names.
        if (mChooseNameEditText != null) {
            mChooseNameEditText.setText(presetLocation);
        }
    }

    @Override
    public void editGeoFenceEnterExit(LocationData geoFenceItem) {

    }

    @Override
    public void editLocations(LocationData locationItem) {

    }

    @Override
    public void addLocation() {

    }

    @Override
    public void removePreset(int position) {

    }
}
