/*
 * Shows the signed-in user's photo URLs as square thumbnails loaded by Glide, and offers a button
 * that opens a content picker for an image. onActivityResult reads the picked image into memory
 * and passes the bytes to upload. upload stores them in Firebase Storage, asks for the download
 * URL, appends it to mApp.mUser's photo list, saves the user through mApp.updateUser and redraws
 * with showPhotos. A failed read or a failed upload shows the same failure text.
 */
package com.torleria.spointApp.ui.userphoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.ui.BaseActivity;
import com.torleria.spointApp.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's photos; a picked image is uploaded to Storage and its URL added to the
 * user's photo list.
 */
public class AddUserPhotosActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult, so results of other requests are ignored.
     */
    private static final int PICK_PHOTO = 4511;
    private LinearLayout mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_photos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.add_user_photos_title);
        mPhotos = findViewById(R.id.add_user_photos_list);
        findViewById(R.id.add_user_photos_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any picker app may answer, and it returns a content Uri of an image.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        showPhotos();
    }

    private void showPhotos() {
        // Clears the old thumbnails first, so redrawing after an upload does not show duplicates.
        mPhotos.removeAllViews();
        List<String> photoList = mApp.mUser.getPhotoList();
        int size = getResources().getDimensionPixelSize(R.dimen.near_me_user_photo_size);
        // A null list counts as empty, and the loop is skipped.
        for (int i = 0; photoList != null && i < photoList.size(); i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPhotos.addView(image);
            Glide.with(this).load(photoList.get(i)).into(image);
        }
        // The empty label is shown only when no thumbnail was added.
        findViewById(R.id.add_user_photos_empty).setVisibility(mPhotos.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, does nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                upload(read(data.getData()));
            } catch (IOException e) {
                mApp.makeText(getString(R.string.add_user_photos_failed));
            }
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // try-with-resources closes the stream even when a read fails, and the IOException reaches
        // onActivityResult.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1, so the whole image is held in memory
            // before the upload.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Stores the image, then adds its download URL to the user and saves the user. */
    private void upload(byte[] bytes) {
        showProgress(getString(R.string.add_user_photos_uploading));
        StorageReference photo = FirebaseStorage.getInstance().getReference()
                .child(Constants.FIREBASE_PROFILE_IMAGE_PATH + "user_photo_" + System.currentTimeMillis());
        photo.putBytes(bytes).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing fails the chained task, so onComplete takes its failure branch and no
                // download URL is requested.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return photo.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                // Hidden on both outcomes, before either branch runs.
                hideProgress();
                if (task.isSuccessful()) {
                    // A user with no list gets a new one, and setPhotoList stores it back on the
                    // user.
                    List<String> photoList = mApp.mUser.getPhotoList() != null ? mApp.mUser.getPhotoList() : new ArrayList<>();
                    photoList.add(task.getResult().toString());
                    mApp.mUser.setPhotoList(photoList);
                    // The user is saved before the redraw, which then includes the new URL.
                    mApp.updateUser();
                    showPhotos();
                } else {
                    mApp.makeText(getString(R.string.add_user_photos_failed));
                }
            }
        });
    }
}
