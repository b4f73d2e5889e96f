/*
 * Collects a date of birth and a gender on an onboarding screen, saves both to SharedPrefs and
 * then builds the application-wide user from them. Touching the day, month or year field opens
 * dialog 999, whose listener passes the chosen date to showDate, which sets selectedDOB. Tapping
 * one of three gender containers sets selectedGender. Whichever of the two arrives second restyles
 * the continue button. On continue with a signed-in user, mUser is rebuilt from prefs and an
 * initials image is uploaded in the background; the screen then routes to the location permission
 * screen or to profile retrieval, and without a user it opens LoginActivity.
 */
package com.torleria.spointApp.ui.chooseGenderDOB;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.ui.login.LoginActivity;
import com.torleria.spointApp.ui.permission.LocationPermissionActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Random;

public class ChooseGenderDOBActivity extends BaseActivity {

    private static final String TAG = ChooseGenderDOBActivity.class.getSimpleName();

    private Context mContext;
    private AppCompatTextView dayName, monthName, yearName, maleName, femaleName, otherName, continue_btn;
    private RelativeLayout maleContainer, femaleContainer, otherContainer;
    /**
     * An empty string means no date has been chosen yet. It starts as "" rather than null so the
     * isEmpty() checks in the gender handlers can run before any date is picked.
     */
    private String selectedDOB = "";
    /**
     * Holds the localized male, female or others string, or "" until a container is tapped.
     */
    private String selectedGender = "";
    /**
     * Overwritten with today's date each time onCreateDialog builds the picker. showDate's
     * parameters shadow these fields.
     */
    private int year, month, day;
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_dob);
        mContext = this;
        findViews();

        }

    private void findViews() {
        AppCompatImageView backButton = findViewById(R.id.imgToolbarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            }
        });

        AppCompatTextView nameText = findViewById(R.id.name_text);
        // The default passed to loadPref is null, so the label is formatted with whatever loadPref
        // returns when no first name was saved.
        String name = SharedPrefs.loadPref(mContext, getResources().getString(R.string.firstName), null);
        nameText.setText(String.format(mContext.getString(R.string.name_label), name));

        continue_btn = findViewById(R.id.continue_btn);
        dayName = findViewById(R.id.day_name);
        monthName = findViewById(R.id.month_name);
        yearName = findViewById(R.id.year_name);

        // Returning false leaves the touch unconsumed. showDialog(999) builds the dialog through
        // onCreateDialog the first time and reuses that managed instance afterwards, so the limits
        // set there are computed only once.
        dayName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Common.hideSoftKeyboard((Activity)mContext);

                showDialog(999);
                return false;
            }
        });
        monthName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Common.hideSoftKeyboard((Activity)mContext);

                showDialog(999);
                return false;
            }
        });
        yearName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Common.hideSoftKeyboard((Activity)mContext);

                showDialog(999);
                return false;
            }
        });

        maleContainer = findViewById(R.id.male_container);
        femaleContainer = findViewById(R.id.female_container);
        otherContainer = findViewById(R.id.other_container);

        maleName = findViewById(R.id.male_name);
        femaleName = findViewById(R.id.female_name);
        otherName = findViewById(R.id.other_name);


        maleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped option's label shows text and the other two are blanked, so the
                // visible text always matches selectedGender.
                selectedGender = mContext.getString(R.string.male);

                maleName.setText(mContext.getString(R.string.male));
                femaleName.setText("");
                otherName.setText("");

                // The button is restyled only when a date already exists. showDate covers the
                // other order, where the gender is chosen first.
                if(!selectedDOB.isEmpty()){
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_disable));
                }
            }
        });
        femaleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = mContext.getString(R.string.female);

                femaleName.setText(mContext.getString(R.string.female));
                maleName.setText("");
                otherName.setText("");

                if(!selectedDOB.isEmpty()){
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_disable));
                }

            }
        });
        otherContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGender = mContext.getString(R.string.others);

                otherName.setText(mContext.getString(R.string.others));
                femaleName.setText("");
                maleName.setText("");

                if(!selectedDOB.isEmpty()){
                    continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
                    continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_disable));
                }

            }
        });

        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is checked before the gender, so if both are missing the user is asked
                // for the date. The date is saved before the gender check, so it stays stored even
                // when the gender toast is shown.
                if(Utilities.has(selectedDOB)){
                    SharedPrefs.savePref(mContext, getResources().getString(R.string.dobName), selectedDOB);

                    if(Utilities.has(selectedGender)) {
                        SharedPrefs.savePref(mContext, getResources().getString(R.string.genderName), selectedGender);

                        if (authRepository.getCurrentUser() != null) {

                            // Replaces any existing application user with a fresh User, so fields
                            // set on an earlier instance are not carried over.
                            SpointApplication.getInstance().mUser = new User();

                            SpointApplication.getInstance().mUser.setId(authRepository.getCurrentUser().getUid());
                            SpointApplication.getInstance().mUser.setProviderId(authRepository.getCurrentUser().getProviderId());
                            String firstName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.firstName), null);
                            String lastName = SharedPrefs.loadPref(mContext, getResources().getString(R.string.lastName), null);

                            // The full name is set only when both parts are present. A lone first
                            // or last name is ignored.
                            if (Utilities.has(firstName) && Utilities.has(lastName)) {
                                SpointApplication.getInstance().mUser.setFullname(firstName + " " + lastName);
                            }

                            // Reads back the values just saved above, so dob and gender reflect
                            // this screen's choices.
                            String dob = SharedPrefs.loadPref(mContext, getResources().getString(R.string.dobName), null);
                            if (Utilities.has(dob)) {
                                SpointApplication.getInstance().mUser.setDob(dob);
                            }
                            String gender = SharedPrefs.loadPref(mContext, getResources().getString(R.string.genderName), null);
                            if (Utilities.has(gender)) {
                                SpointApplication.getInstance().mUser.setGender(gender);
                            }

                            // Any exception in building or uploading the initials image is printed
                            // and swallowed, so the user update and routing below still run.
                            if (Utilities.has(firstName) && Utilities.has(lastName)) {

                                try {
                                    String name = firstName + " " + lastName;
                                    String nameAbbreviation = "";

                                    // Example: "Ana Maria Lopez" splits into three words, and the
                                    // loop takes 'A' and 'M' before nameLimit reaches 0, giving
                                    // "AM".
                                    int nameLimit = 2; // initials of the first two words only
                                    for (String s : name.split(" ")) {
                                        if (nameLimit == 0) {
                                            break;
                                        }

                                        nameAbbreviation += s.charAt(0);

                                        nameLimit--;
                                    }

                                    int[] androidColors = mContext.getResources().getIntArray(R.array.androidcolors);
                                    // Picks one entry of the resource color array uniformly at
                                    // random, so the badge color can differ on each continue.
                                    int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];

                                    TextDrawable textDrawable = TextDrawable.builder()
                                            .beginConfig()
                                            .bold()
                                            .toUpperCase()
                                            .endConfig()
                                            .buildRoundRect(nameAbbreviation.toUpperCase(), randomAndroidColor, 4);

                                    // The upload is asynchronous. updateUser below runs first
                                    // without an image URL, and the upload callback calls
                                    // updateUser again once the URL is known.
                                    uploadImage(drawableToBitmap(textDrawable),true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            SpointApplication.getInstance().updateUser();

                            // Routing happens immediately and does not wait for the image upload
                            // to finish.
                            checkPermissions();
                        } else {
                            Intent i = new Intent(mContext, LoginActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                        }
                    }else{
                        Toast.makeText(mContext, "Please select gender", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext, "Please select date of birth", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Below API 23 location permissions are granted at install, so the code goes straight to
     * retrieveProfileData(false). On API 23 and above, a missing coarse or fine permission opens
     * LocationPermissionActivity with NEW_TASK|CLEAR_TASK, which clears the task so back cannot
     * return here. Only when both permissions are held does it reach retrieveProfileData(false).
     */
    private void checkPermissions() {
        // check for permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckCoarse = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCheckFine = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // Coarse is tested before fine, but both branches act the same, so either missing
            // permission leads to the same screen.
            if (permissionCheckCoarse != PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(mContext, LocationPermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                return;
            } else if (permissionCheckFine != PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(mContext, LocationPermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                return;
            }
            retrieveProfileData(false);
        } else {
            retrieveProfileData(false);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 builds a dialog; any other id returns null.
        switch (id) {
            case 999:

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, as DatePickerDialog expects, so the month passes
                // through unchanged. The picker opens on the same day and month thirteen years
                // back, e.g. year Y becomes Y-13.
                datePickerDialog = new DatePickerDialog(this, myDateListener, year - 13, month, day);
                // Moves the calendar to that same date so its millis can serve as the latest
                // selectable day.
                c.set(year - 13, month, day);

                // users must be at least 13 years old
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                Common.hideSoftKeyboard((Activity)mContext);

                return datePickerDialog;
        }
            return null;

    }

    /**
     * Receives the zero-based month from the picker. It adds 1 before calling showDate, so
     * showDate and the stored string use months 1 to 12.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // picker months are zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    private void showDate(int year, int month, int day) {
        // No zero padding is added: day 5 of month 3 becomes "5/3/" followed by the year.
        String dob = day+"/"+month+"/"+year;
        dayName.setText(String.valueOf(day));
        monthName.setText(String.valueOf(month));
        yearName.setText(String.valueOf(year));

        selectedDOB = dob;

        // Mirrors the gender handlers, styling the button only when a gender was picked before the
        // date.
        if(!selectedGender.isEmpty()){
            continue_btn.setBackground(ContextCompat.getDrawable(mContext,R.drawable.button_enable_bg));
            continue_btn.setTextColor(ContextCompat.getColor(mContext,R.color.button_disable));
        }

    }

    @Override
    public void onBackPressed ()
    {
        // Uses the same reverse animation as the toolbar back button.
        finish();
        overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
    }

    private void uploadImage(Bitmap bitmap, boolean isInitialUploaded) {
        // A null bitmap makes this a no-op, so neither an upload nor hideProgress happens.
        if (bitmap != null) {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 90 keeps no alpha channel, so any transparent pixels of the drawable
            // are not preserved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            byte[] byteArray = baos.toByteArray();

            // The millisecond timestamp makes each upload a new storage object instead of
            // replacing an earlier one.
            StorageReference imageRef = storageRef.child(Constants.FIREBASE_PROFILE_IMAGE_PATH+"initialTextImage_" + System.currentTimeMillis());
            UploadTask uploadTask = imageRef.putBytes(byteArray);

            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing turns a failed upload into a failed chained task, so the
                    // completion listener sees the failure instead of a download-URL request.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return imageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Runs on both success and failure, before the result is inspected.
                    hideProgress();
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();

                        // On success the user gains the download URL and the initials flag, then
                        // is written again through updateUser. This is the second write after the
                        // one made in the continue handler.
                        if(mApp != null && mApp.mUser != null && downloadUri != null) {
                            mApp.mUser.setImageUrl(downloadUri.toString());
                            mApp.mUser.setInitialsPhotoUpload(true);
                            mApp.updateUser();

                        }

                    } else {
                        // Handle failures
                        mApp.makeText("Upload failed", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap directly. Any other drawable is drawn into a new
     * ARGB_8888 bitmap at its intrinsic size. A side that is not positive, such as -1 for a
     * drawable without a fixed size, becomes 1000, giving 1000 x 1000 pixels at 4 bytes each,
     * about 4,000,000 bytes.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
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
        // A Drawable's default bounds are empty, so without this call nothing would be drawn onto
        // the canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    }
