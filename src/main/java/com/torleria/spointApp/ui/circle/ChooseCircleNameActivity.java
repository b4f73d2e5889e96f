/*
 * Creates a new circle (group) from a name the user types or picks from a preset list. On Done,
 * the name's initials are drawn as a rounded text image, compressed to JPEG and uploaded to
 * Firebase Storage. The upload's download URL then goes into a NewGroup whose single member is the
 * current user as an accepted admin. That group is kept in the static mNewGroup and saved through
 * ChooseCircleViewModel. When the view model reports SUCCESS, the observer adds the member record,
 * hands the group to SpointApplication.mSelectedGroupData, opens CreateCircleActivity and finishes
 * this screen.
 */
package com.torleria.spointApp.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.PresetForGroupAdapter;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.LocationData;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.interfaces.SetLocationsCallBack;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.circle.createCircle.CreateCircleActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.LoadingDialog;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.StateResource;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

/**
 * Of the SetLocationsCallBack methods, only addPresetLocation does anything here. The other
 * callbacks are empty because the preset list is used only to fill the name field.
 */
public class ChooseCircleNameActivity extends BaseActivity implements View.OnClickListener, SetLocationsCallBack {
    private static final String TAG = ChooseCircleNameActivity.class.getSimpleName();
    @Inject
    ViewModelProviderFactory providerFactory;
    @Inject
    LoadingDialog loadingDialog;
    private Context mContext;
    private ChooseCircleViewModel chooseCircleViewModel;
    private AppCompatTextView mSuggestedPlacesLabel;
    private ArrayList<String> locationPreSetForMe;
    private RecyclerView mPresetLocationList;
    private PresetForGroupAdapter mPresetForGroupAdapter;
    /**
     * Static, because the upload's callback saves the group on the screen that started it, while
     * the save result may reach a screen recreated in the meantime, such as after a rotation.
     */
    private static NewGroup mNewGroup;
    private AppCompatEditText mChooseNameEditText;
    private AppCompatImageView imgToolbarBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_circle_name);
        mContext=this;

        // These nine names are the preset suggestions shown in the list. Tapping one fills the
        // name field through addPresetLocation.
        locationPreSetForMe = new ArrayList<>();
        locationPreSetForMe.add("Family");
        locationPreSetForMe.add("Friends");
        locationPreSetForMe.add("Extended family");
        locationPreSetForMe.add("Special someones");
        locationPreSetForMe.add("Carpool");
        locationPreSetForMe.add("Siblings");
        locationPreSetForMe.add("Field trip group");
        locationPreSetForMe.add("Vacation groups");
        locationPreSetForMe.add("Babysitter");
        // The view model must exist before subscribeObservers() registers on it. init() must run
        // before setAdapter(), because setAdapter uses the list and label views that init looks
        // up.
        chooseCircleViewModel = new ViewModelProvider(getViewModelStore(),providerFactory).get(ChooseCircleViewModel.class);
        subscribeObservers();
        init();
        setAdapter();

    }

    private void init() {
        if (Build.VERSION.SDK_INT < 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
        }

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //hide the default toolbar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
        }
        imgToolbarBack = toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_back_icon));
        // This activity is the listener, and onClick picks out the back arrow by comparing view
        // identity.
        imgToolbarBack.setOnClickListener(this);

        mChooseNameEditText = findViewById(R.id.choose_name);
        AppCompatImageView cancel_text = findViewById(R.id.cancel_text);

        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mChooseNameEditText!=null)
                    mChooseNameEditText.setText("");
                mChooseNameEditText.setError(null);
            }
        });

        //set the custom toolbar title
        AppCompatTextView title = toolbar.findViewById(R.id.title);
        title.setText(mContext.getResources().getString(R.string.create_circle_label));

        mPresetLocationList = findViewById(R.id.preset_location_list);
        mSuggestedPlacesLabel = findViewById(R.id.suggested_places_label_text);

        AppCompatTextView done_btn = findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so leading and trailing spaces never reach the group title
                // or the initials. A name rejected by Utilities.has gets an inline error instead.
                String circleName = mChooseNameEditText.getText().toString().trim();

                if (Utilities.has(circleName)) {
                    try{
                        Common.hideSoftKeyboard((Activity)mContext);
                        // The progress dialog stays up until an upload callback hides it. The save
                        // that follows runs without the dialog.
                        showProgress("Creating Group...");
                        uploadingGroupImage(circleName);
                        mChooseNameEditText.clearFocus();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    mChooseNameEditText.setError(mContext.getString(R.string.choose_name_empty));
                }

            }
        });
    }

    private void setAdapter() {
        try {
            LinearLayoutManager preset_location_layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            // Passing this activity as the callback routes preset taps back to addPresetLocation.
            mPresetForGroupAdapter = new PresetForGroupAdapter(mContext, locationPreSetForMe, true, this, mApp.mUser,false);
            mPresetLocationList.setLayoutManager(preset_location_layoutManager);
            mPresetLocationList.setAdapter(mPresetForGroupAdapter);
            //no suggestions case
            if (locationPreSetForMe.size() == 0) {
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.no_suggestions_label));
            } else {
                mSuggestedPlacesLabel.setText(mContext.getString(R.string.suggestions_label));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable is painted onto a new
     * ARGB_8888 bitmap the size of its intrinsic bounds. A drawable with no intrinsic size reports
     * a value of 0 or less, and it then falls back to 1000 pixels per side, giving 1000x1000.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        if (intrinsicWidth <= 0) {
            intrinsicWidth = 1000;
        }
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 1000;
        }

        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void uploadingGroupImage(String circleName) {
        try {
            // initials of the first two words on a random background color
            String groupImageName = "";
            int count = 0;
            // Splitting on single spaces leaves empty tokens for repeated spaces, and these are
            // skipped. For example, "my  weekend group" yields "my", "", "weekend", "group", the
            // loop stops after two initials, and the result is "mw", which becomes "MW".
            for (String name : circleName.split(" ")) {
                if (count >= 2) break;
                if (name.isEmpty()) continue;
                groupImageName += name.charAt(0);
                count++;
            }
            int[] androidColors = mContext.getResources().getIntArray(R.array.androidcolors);
            // nextInt(length) gives an index from 0 to length - 1, so any color in the resource
            // array can be picked.
            int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
            TextDrawable groupImageTextDrawable = TextDrawable.builder().beginConfig()
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRoundRect(groupImageName.toUpperCase(), randomAndroidColor, 4);
            // The TextDrawable is not a BitmapDrawable, so drawableToBitmap renders it onto a new
            // canvas.
            Bitmap bitmap = drawableToBitmap(groupImageTextDrawable);
            uploadImage(bitmap, circleName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void uploadImage(Bitmap bitmap, String circleName) {
        try {
            if (bitmap != null) {
                final StorageReference storageReference = FirebaseStorage.getInstance().getReference();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // The image is JPEG-encoded at quality 90 into memory, and putBytes uploads those
                // bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                byte[] byteArray = stream.toByteArray();

                String phoneNum = SharedPrefs.loadPref(mContext, getResources().getString(R.string.phonenumber), null);
                // The millisecond timestamp makes each upload a separate object under the profile
                // image path.
                String fileName = "group_image_" + System.currentTimeMillis();
                final StorageReference ref = storageReference.child(Constants.FIREBASE_PROFILE_IMAGE_PATH
                        + fileName);

                UploadTask uploadTask = ref.putBytes(byteArray);

                // The continuation rethrows a failed upload's exception so the chain fails. That
                // way the download URL is requested only after the bytes are stored.
                uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return ref.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        // A successful chain hides the progress dialog and then saves the group
                        // with the URL as a string. A null URL shows a connection message instead.
                        if (task.isSuccessful()) {
                            hideProgress();
                            Uri downloadUri = task.getResult();

                            if (downloadUri != null) {
                                updateGroupsData(downloadUri.toString(), circleName);
                            } else {
                                hideProgress();
                                mApp.makeText("Please check your connection, try again");
                            }
                        } else {
                            mApp.makeText("Upload failed", Toast.LENGTH_SHORT);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The failure listener runs when either the upload or the URL lookup
                        // fails. It clears the progress dialog so the user can tap Done again.
                        hideProgress();
                        mApp.makeText("Please check your connection, try again");
                    }
                });
            } else {
                // uploadingGroupImage always passes the bitmap it just built. This branch is only
                // reached if uploadImage is given null.
                hideProgress();
                Toast.makeText(mContext, "Select an image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGroupsData(String groupImageUrl, String circleName) {
        try {
            NewGroup group = new NewGroup();
            group.setTitle(circleName);
            // The creator is stored twice: by auth uid on the group, and by mApp.mUser id on the
            // member record.
            group.setCreatedBy(authRepository.getCurrentUid());
            group.setTimestamp(System.currentTimeMillis());
            group.setGroupImageUrl(groupImageUrl);
            List<GroupMember> members = new ArrayList<>();
            GroupMember groupMember = new GroupMember();
            groupMember.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
            groupMember.setAdmin(true);
            groupMember.setUserId(mApp.mUser.getId());
            groupMember.setUserFullName(mApp.mUser.getFullname());
            groupMember.setTimestamp(System.currentTimeMillis());
            // The creator is the only member, so the member count is 1. The observer relies on
            // this member sitting at index 0.
            members.add(groupMember);
            group.setMember(members);
            group.setMemberCounts(members.size());
            // mNewGroup is assigned before the save starts, so it is already set when the observer
            // handles SUCCESS.
            mNewGroup = group;
            chooseCircleViewModel.updateGroupData(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeObservers() {
        chooseCircleViewModel.observeCreateGroup().observe(ChooseCircleNameActivity.this, new Observer<StateResource>() {
            @Override
            public void onChanged(StateResource stateResource) {
                if (stateResource != null) {
                    // Only SUCCESS is handled. Any other status leaves the screen as it is.
                    switch (stateResource.status) {
                        case SUCCESS:{
                            // The creator's member record is saved separately, using the key read
                            // from the group object that was handed to the save.
                            chooseCircleViewModel.updateGroupMember(mNewGroup.getKey(),mNewGroup.getMembers().get(0));
                            Intent mIntent = new Intent(mContext, CreateCircleActivity.class);
                            // The new group reaches CreateCircleActivity through a static
                            // application field rather than an Intent extra.
                            SpointApplication.mSelectedGroupData = mNewGroup;
                            startActivity(mIntent);
                            ((Activity)mContext).overridePendingTransition(R.anim.from_right_in,R.anim.from_left_out);
                            // The screen finishes after starting the next one, so back from
                            // CreateCircleActivity skips this screen.
                            finish();
                        }break;
                    }
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Only the toolbar back arrow is routed here. It closes the screen with the same animation
        // as the back key.
        if(v==imgToolbarBack){
            finish();
            overridePendingTransition(R.anim.from_left_in,R.anim.from_right_out);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_left_in,R.anim.from_right_out);
    }

    @Override
    public void addPresetLocation(String presetName) {
        // The preset name replaces any typed text, and the user can still edit it before tapping
        // Done.
        if(mChooseNameEditText !=null)
            mChooseNameEditText.setText(presetName);
    }

    @Override
    public void editLocations(LocationData locationData) {

    }

    @Override
    public void editGeoFenceEnterExit(LocationData locationData) {

    }

    @Override
    public void addLocation() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void removePreset(int position) {

    }

    private void showSnackBar(String message){

        // The snackbar is attached to the window's content root with a long duration.
        Snackbar.make(findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation keeps the view model for the new screen, with its save still running.
        if (!isChangingConfigurations())
            chooseCircleViewModel.onCleared();
    }
}
