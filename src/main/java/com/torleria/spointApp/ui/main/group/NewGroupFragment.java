/*
 * Shows the signed-in user's groups and handles creating, accepting, rejecting and deleting them.
 * Creation runs in a chain: the add button opens a user picker, onActivityResult reads the picked
 * users from SpointApplication.mSelectedGroupData, a dialog asks for a name, an initials image is
 * drawn and uploaded to Firebase Storage, and the group is saved through NewGroupViewModel with
 * one notification per other member. The group list comes from NewGroupViewModel.getAllGroup(),
 * and its observer switches between the list and the empty view. The adapter gets this fragment as
 * its GroupCallBack, so row actions come back through delete, edit, accept, reject, info and the
 * redirect methods.
 */
package com.torleria.spointApp.ui.main.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.torleria.spointApp.R;
import com.torleria.spointApp.SpointApplication;
import com.torleria.spointApp.adapter.NewGroupAdapter;
import com.torleria.spointApp.custom.AlertDialogClass;
import com.torleria.spointApp.data.model.GroupMember;
import com.torleria.spointApp.data.model.NewGroup;
import com.torleria.spointApp.data.model.Notification;
import com.torleria.spointApp.data.model.User;
import com.torleria.spointApp.data.repository.AuthRepository;
import com.torleria.spointApp.interfaces.AlertDialogCallBack;
import com.torleria.spointApp.interfaces.GroupCallBack;
import com.torleria.spointApp.ui.chat.ChatActivity;
import com.torleria.spointApp.ui.group.groupDetail.GroupDetailActivity;
import com.torleria.spointApp.ui.group.groupLocationSharing.GroupLocationSharingActivity;
import com.torleria.spointApp.ui.group.groupMap.GroupMapActivity;
import com.torleria.spointApp.ui.search.selectUser.SelectUserActivity;
import com.torleria.spointApp.utils.Common;
import com.torleria.spointApp.utils.Constants;
import com.torleria.spointApp.utils.SharedPrefs;
import com.torleria.spointApp.utils.Utilities;
import com.torleria.spointApp.viewModels.ViewModelProviderFactory;

import dagger.android.support.DaggerFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

/**
 * Serves as both the toolbar click listener and the GroupCallBack for NewGroupAdapter. Screens it
 * opens get their group through the static SpointApplication.mSelectedGroupData, not through
 * intent extras, except for the chat screen.
 */
public class NewGroupFragment extends DaggerFragment  implements View.OnClickListener, GroupCallBack {
    private Context mContext;
    private SpointApplication mApp;
    private RecyclerView mNewGroupList;
    private NewGroupAdapter mNewGroupAdapter = null;

    private static final String TAG = NewGroupFragment.class.getSimpleName();

    private AppCompatTextView mEmptyViewTitle, mEmptyViewDescription, mGroupRequestsLabel, mGroupRequestsCount;
    private AppCompatImageView mEmptyViewIcon, add;
    private RelativeLayout mSearchTextContainer;
    /**
     * Holds the users picked for the group being created. onActivityResult replaces it,
     * updateGroupsData adds the creator when missing and clears it once the group is built.
     */
    private List<User> mSelectedUsers = new ArrayList<>();
    /**
     * Created in onViewCreated with a default message. showProgress makes a new one if it is null
     * and reuses it otherwise.
     */
    private ProgressDialog progressDialog = null;
    private NewGroupViewModel newGroupViewModel;
    private AppCompatImageView imgToolbarBack;

    @Inject
    ViewModelProviderFactory providerFactory;

    @Inject
    public AuthRepository authRepository;


    public NewGroupFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_groups, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mApp = SpointApplication.getInstance();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait .....");
        init(view);
        setAdapter();
        // Scoped to this fragment's own ViewModelStore, so the model lives only as long as the
        // fragment. It must exist before getGroupsByUser and observeGroupList, which both call it.
        newGroupViewModel =new ViewModelProvider(getViewModelStore(),providerFactory).get(NewGroupViewModel.class);
        getGroupsByUser();
        observeGroupList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Applies the opaque status bar again each time the visibility hint changes, besides the
        // call made in init.
        Common.setStatusBarOpaque(mContext);
    }


    /**
     * Initialize views, listeners, and members.
     */
    private void init(View view) {
        // init runs before setAdapter because setAdapter needs mNewGroupList, which is looked up
        // here.
        Common.setStatusBarOpaque(mContext);
        Toolbar toolBar = view.findViewById(R.id.toolbar_checkin);
        imgToolbarBack = toolBar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(this);
        imgToolbarBack.setVisibility(View.GONE);
        AppCompatTextView titleText = toolBar.findViewById(R.id.title);
        titleText.setText(getResources().getString(R.string.groups));
        add = toolBar.findViewById(R.id.settings);
        add.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_add_user));
        add.setOnClickListener(this);
        add.setVisibility(View.VISIBLE);
        mNewGroupList = view.findViewById(R.id.messagesList);
        mSearchTextContainer = view.findViewById(R.id.search_text_container);
        mGroupRequestsLabel = view.findViewById(R.id.group_requests_label);
        mGroupRequestsCount = view.findViewById(R.id.group_requests_count);
        mEmptyViewIcon = view.findViewById(R.id.empty_view_icon);
        mEmptyViewTitle = view.findViewById(R.id.empty_view_title);
        mEmptyViewDescription = view.findViewById(R.id.empty_view_description);
        mEmptyViewTitle.setText(mContext.getResources().getString(R.string.groups));
        mEmptyViewIcon.setVisibility(View.GONE);
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.group_empty_msg));
        mEmptyViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_empty_screen_group));
        AppCompatEditText searchQuery = view.findViewById(R.id.search_text);
        // Returning false leaves each editor action to the default handling of the search field.
        searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starting state is the empty view: icon and description shown, list, search box and
        // request counter hidden, until the group observer reports a non-empty list.
        mSearchTextContainer.setVisibility(View.GONE);
        mEmptyViewIcon.setVisibility(View.VISIBLE);
        mEmptyViewTitle.setVisibility(View.GONE);
        mEmptyViewDescription.setVisibility(View.VISIBLE);
        mNewGroupList.setVisibility(View.GONE);
        mGroupRequestsLabel.setVisibility(View.GONE);
        mGroupRequestsCount.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Only the add button starts an action; a click on the hidden back button, or any other
        // view, does nothing.
        if (v != imgToolbarBack && v == add) {
            Intent selectUser = new Intent(mContext, SelectUserActivity.class);
            selectUser.putExtra("isGroup", true);
            // Clears the shared selection before opening the picker, so onActivityResult reads
            // only what the picker sets and never an older group.
            SpointApplication.mSelectedGroupData = null;
            // Request code 756 must match the check in onActivityResult, or the picked users are
            // never read.
            startActivityForResult(selectUser, 756);
            ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        }
    }

    /**
     * setting adapter for the new group list
     */
    private void setAdapter() {
        try {
            // The last argument is true only when the hosting activity is a
            // GroupLocationSharingActivity. The list starts empty and the observer fills it later.
            mNewGroupAdapter = new NewGroupAdapter(new ArrayList<NewGroup>(), mContext, this, mContext instanceof GroupLocationSharingActivity);
            mNewGroupList.setAdapter(mNewGroupAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void groupNameAlert() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.custom_dialog, null);
            alertDialogBuilder.setView(alertLayout);

            AppCompatTextView title = alertLayout.findViewById(R.id.title);
            title.setHint(mContext.getResources().getString(R.string.group_title));

            AppCompatTextView message = alertLayout.findViewById(R.id.message);
            message.setVisibility(View.GONE);

            AppCompatEditText edt = alertLayout.findViewById(R.id.alert_edit_text);
            edt.setVisibility(View.VISIBLE);
            edt.setHint(mContext.getResources().getString(R.string.enter_group_name));
            // Caps the typed group name at 30 characters.
            edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            View nameLine = alertLayout.findViewById(R.id.name_line);
            nameLine.setVisibility(View.VISIBLE);

            AppCompatTextView positiveButton = alertLayout.findViewById(R.id.positiveBtn);
            positiveButton.setText("OK");
            AppCompatTextView negativeButton = alertLayout.findViewById(R.id.negativeBtn);
            // Not cancelable, so only the two buttons close the dialog.
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertCustomdialog = alertDialogBuilder.show();
            alertCustomdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String name = edt.getText().toString();
                    // An empty name sets an inline error and keeps the dialog open. A valid name
                    // hides the keyboard, shows progress, starts the upload and then closes the
                    // dialog.
                    if (Utilities.has(name)) {
                        Common.hideSoftKeyboard((Activity) mContext);
                        showProgress("Creating Group...");
                        uploadingGroupImage(name);
                        edt.clearFocus();
                        alertCustomdialog.cancel();
                    } else {
                        edt.setError("Please enter Group name");
                    }
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.hideSoftKeyboard((Activity) mContext);
                    alertCustomdialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadingGroupImage(String name) {
        try {
            String pictureName = "";
            // Takes the first letter of at most the first two words. For example, "  alpha beta
            // gamma" trims to three words and gives "ab", shown as "AB". If the trimmed name is
            // empty, split returns one empty word, charAt(0) throws, and the catch below prints
            // the error, so no upload starts.
            String[] strings = name.trim().split(" +");
            int count = 0;
            for (String word : strings) {
                if (count < 2) {
                    pictureName = pictureName + word.charAt(0);
                    count++;
                } else {
                    break;
                }
            }
            Resources resources = mContext.getResources();
            final int[] colors = resources.getIntArray(R.array.androidcolors);
            // The background colour is chosen at random from the androidcolors array resource, so
            // two groups with the same name can get different colours.
            int color = colors[new Random().nextInt(colors.length)];
            // Draws the initials in bold upper case on a rounded rectangle with corner radius 4.
            TextDrawable letter = TextDrawable.builder().beginConfig()
                    .bold().toUpperCase().endConfig()
                    .buildRoundRect(pictureName.toUpperCase(), color, 4);
            Bitmap img = drawableToBitmap(letter);
            uploadImage(img, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable already holds a bitmap, so it is returned as is, with no redraw.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no natural size,
        // so any non-positive value falls back to 1000, giving a 1000 by 1000 bitmap.
        width = width > 0 ? width : 1000;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1000;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void uploadImage(Bitmap bitmap, String name) {
        try {
            if (bitmap != null) {
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes the bitmap as JPEG at quality 90 and uploads those bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] data = baos.toByteArray();
                SharedPrefs.loadPref(mContext, getResources().getString(R.string.phonenumber), null);

                // Uses the current time in milliseconds for the file name, so two groups made at
                // different moments get different storage paths under FIREBASE_PROFILE_IMAGE_PATH.
                String fileName = "group_image_" + System.currentTimeMillis();
                final StorageReference childRef = storageRef.child(Constants.FIREBASE_PROFILE_IMAGE_PATH + fileName);

                UploadTask uploadTask = childRef.putBytes(data);
                // Chains the upload to a download-URL request, so the listeners below get the
                // public URL and not the upload snapshot.
                uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            // Rethrowing the upload error makes the chained task fail, so
                            // getDownloadUrl runs only after a successful upload.
                            throw task.getException();
                        }
                        return childRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // On success the progress dialog closes before the group is built. The
                        // name captured from the dialog goes along with the URL.
                        if (task.isSuccessful()) {
                            hideProgress();
                            final Uri downloadUri = task.getResult();
                            if (downloadUri != null) {
                                updateGroupsData(downloadUri.toString(), name);
                            } else {
                                hideProgress();
                                mApp.makeText("Please check your connection, try again");
                            }

                        } else {
                            // The complete and failure listeners sit on the same task. A failed
                            // chain therefore shows both this toast and the connection message
                            // from onFailure.
                            mApp.makeText("Upload failed", Toast.LENGTH_SHORT);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // Runs for any failure of the chained task, either in the upload or in the URL
                    // request.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        mApp.makeText("Please check your connection, try again");
                    }
                });
            } else {
                hideProgress();
                Toast.makeText(mContext, "Select an image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGroupsData(String image, String name) {
        try {
            // With no selected users nothing is built. After the picker this list has at least one
            // user, because onActivityResult opens the name dialog only then.
            if (Utilities.has(mSelectedUsers)) {
                boolean isOwnerSelected = false;
                for (User user : mSelectedUsers) {
                    if (user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                        isOwnerSelected = true;
                    }
                }
                // Adds the creator as a member when the picker left them out. Ids are compared
                // ignoring case, so the creator is never added twice.
                if (!isOwnerSelected) {
                    mSelectedUsers.add(mApp.mUser);
                }

                NewGroup newGroup = new NewGroup();
                newGroup.setTitle(name);
                newGroup.setCreatedBy(authRepository.getCurrentUid());
                newGroup.setTimestamp(System.currentTimeMillis());
                // Set after the creator is added, so count and memberCounts both equal the final
                // member total.
                newGroup.setCount(mSelectedUsers.size());
                newGroup.setGroupImageUrl(image);
                List<GroupMember> groupMemberList = new ArrayList<>();
                for (User user : mSelectedUsers) {
                    GroupMember groupMember = new GroupMember();
                    // Private accounts start at CONTACT_REQUEST_SEND and others at
                    // CONTACT_REQUEST_ACCEPT. The creator is then forced to admin and accepted.
                    // For example, two picked users, one of them private, give three members: the
                    // creator as an accepted admin, the private user at SEND, and the other user
                    // accepted.
                    if (user.isPrivateAccount()) {
                        groupMember.setRequestStatus(Constants.CONTACT_REQUEST_SEND);
                    } else {
                        groupMember.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                    }
                    if (user.getId().equalsIgnoreCase(mApp.mUser.getId())) {
                        groupMember.setAdmin(true);
                        groupMember.setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                    } else {
                        groupMember.setAdmin(false);
                    }
                    groupMember.setUserId(user.getId());
                    groupMember.setUserFullName(user.getFullname());
                    groupMember.setTimestamp(System.currentTimeMillis());
                    groupMemberList.add(groupMember);
                }
                newGroup.setMember(groupMemberList);
                newGroup.setMemberCounts(groupMemberList.size());
                // Clearing the list after saving keeps the next creation from reusing these users.
                setGroup(newGroup);
                mSelectedUsers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGroup(NewGroup newGroup) {
        try {
            newGroupViewModel.updateGroupData(newGroup);
            // Saves the group first, then fetches each member other than the current user so they
            // can be notified. One lookup runs per member, and they run independently.
            for (GroupMember groupMember : newGroup.getMembers()) {
                if (!groupMember.getUserId().equalsIgnoreCase(mApp.mUser.getId())) {
                    getReceiverDetails(newGroup, groupMember.getUserId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReceiverDetails(final NewGroup newGroup, String userId) {
        // Reads the member's user document from FIREBASE_USER_DATA_PATH under the main collection.
        // A failed read or a missing document sends no notification for that member.
        FirebaseFirestore.getInstance().collection(Constants.FIRESTORE_DATA_BASE_COLLECTION)
                .document(Constants.FIREBASE_USER_DATA_PATH)
                .collection(Constants.FIREBASE_USER_DATA_PATH)
                .document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                try {
                    if (task.isSuccessful()) {
                        User receiver = task.getResult().toObject(User.class);
                        if (receiver != null) {
                            prepareNotification(receiver, newGroup);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void prepareNotification(User receiver, NewGroup newGroup) {
        try {
            Notification notification = new Notification();
            // The wording follows the status set in updateGroupsData. Private accounts get an
            // accept-or-reject request of type NOTIFICATION_GROUP_REQUEST; others are told they
            // were added, with type NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY.
            if (receiver.isPrivateAccount()) {
                notification.setMessage(String.format("%s has created %s group. Do you want to accept or reject?", User.toCamelCase(
                        mApp.mUser.getFullname()), newGroup.getTitle()));
                notification.setNotificationType(Constants.NOTIFICATION_GROUP_REQUEST);
            } else {
                notification.setMessage(String.format("You have been added to %s group by %s.", newGroup.getTitle(), User.toCamelCase(
                        mApp.mUser.getFullname())));
                notification.setNotificationType(Constants.NOTIFICATION_GROUP_REQUEST_ACCEPTED_DIRECTLY);
            }
            notification.setTimestamp(System.currentTimeMillis());
            notification.setCreatedBy(authRepository.getCurrentUid());
            notification.setSenderName(User.toCamelCase(mApp.mUser.getFullname()));
            // The sender id is the group's key, not a user id, so the notification points at the
            // group.
            notification.setSenderId(newGroup.getKey());
            notification.setReceiverName(User.toCamelCase(receiver.getFullname()));
            notification.setUser(receiver);
            mApp.sendNotification(receiver.getId(), notification, receiver.getDeviceType(), true);
            // Raises the receiver's unread counter by one, for example from 3 to 4, and saves the
            // user through mApp.updateUser after sending.
            int badgeCount = receiver.getUnreadNotification();
            badgeCount++;
            receiver.setUnreadNotification(badgeCount);
            mApp.updateUser(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 756) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK answer to request 756 is handled. If the picker set no group
                // data, the list stays empty and no name dialog appears.
                mSelectedUsers.clear();

                if (SpointApplication.mSelectedGroupData != null) {
                    mSelectedUsers = SpointApplication.mSelectedGroupData.getUsers();
                }
                if (mSelectedUsers.size() > 0) {
                    groupNameAlert();
                }
            }
        }
    }

    private void getGroupsByUser() {
        newGroupViewModel.loadGroupsByUser();
    }

    private void observeGroupList(){
        newGroupViewModel.getAllGroup().observe(getViewLifecycleOwner(), new Observer<List<NewGroup>>() {
            @Override
            public void onChanged(List<NewGroup> newGroupList) {
                // A null list is handled the same as an empty one and shows the empty view.
                if (newGroupList != null && newGroupList.size() > 0) {
                    mNewGroupAdapter.setGroupList(newGroupList);
                    mNewGroupList.setAdapter(mNewGroupAdapter);
                    mEmptyViewIcon.setVisibility(View.GONE);
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.GONE);
                    mSearchTextContainer.setVisibility(View.VISIBLE);
                    mNewGroupList.setVisibility(View.VISIBLE);
                    mGroupRequestsLabel.setVisibility(View.VISIBLE);
                    mGroupRequestsCount.setVisibility(View.VISIBLE);
                    int groupCount = 0;
                    // count pending requests addressed to the current user
                    for (NewGroup group : newGroupList) {
                        for (GroupMember groupMember : group.getMembers()) {
                            // The current user can be null. In that case no request is counted and
                            // the counter shows 0.
                            if (mApp.mUser != null) {
                                if (mApp.mUser.getId().equalsIgnoreCase(groupMember.getUserId()) && groupMember.getRequestStatus() == 0) {
                                    groupCount++;
                                }
                            }
                        }
                    }
                    // For example, if the user has status 0 in one of two groups and a different
                    // status in the other, the counter shows "1".
                    mGroupRequestsCount.setText(String.valueOf(groupCount));
                } else {
                    mSearchTextContainer.setVisibility(View.GONE);
                    mEmptyViewIcon.setVisibility(View.VISIBLE);
                    mEmptyViewTitle.setVisibility(View.GONE);
                    mEmptyViewDescription.setVisibility(View.VISIBLE);
                    mNewGroupList.setVisibility(View.GONE);
                    mGroupRequestsLabel.setVisibility(View.GONE);
                    mGroupRequestsCount.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void delete(NewGroup newGroup) {
        // Deletes only after confirmation in groupDeleteAlert.
        groupDeleteAlert(newGroup);
    }

    @Override
    public void edit(NewGroup newGroup) {
        Intent groupDetail = new Intent(mContext, GroupDetailActivity.class);
        // GroupDetailActivity gets the group from this static field, not from the intent. info
        // opens the same screen the same way.
        SpointApplication.mSelectedGroupData = newGroup;
        startActivity(groupDetail);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void accept(final NewGroup newGroup) {
        new AlertDialogClass(mContext, "Do you want to accept " + newGroup.getTitle() + " request?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean value) {
                // Only the current user's entry is changed, and only when its status is 0. The
                // whole group is then saved again through the view model.
                for (int i = 0; i < newGroup.getMembers().size(); i++) {
                    if (mApp.mUser.getId().equalsIgnoreCase(newGroup.getMembers().get(i).getUserId())) {
                        if (newGroup.getMembers().get(i).getRequestStatus() == 0) {
                            newGroup.getMembers().get(i).setRequestStatus(Constants.CONTACT_REQUEST_ACCEPT);
                        }
                    }
                }
                newGroupViewModel.updateGroupData(newGroup);
            }
        });
    }

    @Override
    public void reject(final NewGroup newGroup) {
        new AlertDialogClass(mContext, "Do you want to reject " + newGroup.getTitle() + " request?", new AlertDialogCallBack() {
            @Override
            public void positive(boolean value) {
                // Removes the current user's entry from the local copy, then asks the view model
                // to drop that member by the current uid.
                for (int i = 0; i < newGroup.getMembers().size(); i++) {
                    if (mApp.mUser.getId().equalsIgnoreCase(newGroup.getMembers().get(i).getUserId())) {
                        newGroup.getMembers().remove(i);
                    }
                }
                newGroupViewModel.deleteGroupMember(authRepository.getCurrentUid(), newGroup);
            }
        });
    }

    @Override
    public void info(NewGroup newGroup) {
        Intent groupDetail = new Intent(mContext, GroupDetailActivity.class);
        SpointApplication.mSelectedGroupData = newGroup;
        startActivity(groupDetail);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void showEmptyView() {
        // Replaces the description with a "No such group found" message. hideEmptyView puts the
        // default message back.
        mEmptyViewDescription.setText("No such group found");
        mEmptyViewDescription.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setVisibility(View.GONE);
        mNewGroupList.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        // Restores the default empty-list message so a later empty state shows the normal text.
        mEmptyViewDescription.setText(mContext.getResources().getString(R.string.group_empty_msg));
        mEmptyViewDescription.setVisibility(View.GONE);
        mEmptyViewIcon.setVisibility(View.GONE);
        mNewGroupList.setVisibility(View.VISIBLE);
    }

    @Override
    public void redirectOnMap(NewGroup newGroup) {
        final Intent groupMap = new Intent(mContext, GroupMapActivity.class);
        // GroupMapActivity reads the selected group from the shared static field.
        SpointApplication.mSelectedGroupData = newGroup;
        startActivity(groupMap);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    @Override
    public void redirectOnGroupChat(NewGroup group) {
        Intent chat = new Intent(mContext, ChatActivity.class);
        // Unlike the other screens, chat gets the group's key and title as intent extras.
        chat.putExtra("key", group.getKey());
        chat.putExtra("name", group.getTitle());
        startActivity(chat);
        ((Activity) mContext).overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
    }

    private void groupDeleteAlert(NewGroup newGroup) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            View alertLayout = inflater.inflate(R.layout.custom_dialog, null);
            alertDialogBuilder.setView(alertLayout);

            AppCompatTextView title = alertLayout.findViewById(R.id.title);
            title.setText("Do you want to delete group?");

            AppCompatTextView message = alertLayout.findViewById(R.id.message);
            message.setText("Do you want to delete group?");
            message.setVisibility(View.GONE);

            AppCompatEditText edt = alertLayout.findViewById(R.id.alert_edit_text);
            edt.setVisibility(View.GONE);
            edt.setHint(mContext.getResources().getString(R.string.enter_group_name));

            AppCompatTextView positiveButton = alertLayout.findViewById(R.id.positiveBtn);
            // The right-hand button is labelled "No" and only closes the dialog. The left-hand
            // one, labelled "Yes", deletes the group.
            positiveButton.setText("No");
            AppCompatTextView negativeButton = alertLayout.findViewById(R.id.negativeBtn);
            negativeButton.setText("Yes");
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertCustomdialog = alertDialogBuilder.show();
            alertCustomdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertCustomdialog.cancel();
                }
            });
            // The delete request goes out before the dialog closes.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteGroup(newGroup);
                    alertCustomdialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteGroup(NewGroup newGroup) {
        newGroupViewModel.deleteGroup(newGroup);
    }

    public void showProgress(String msg) {
        try {
            // Creates a dialog if none exists and dismisses a visible one before showing again, so
            // only one progress dialog is up. A null message falls back to the default text.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg != null) {
                progressDialog.setMessage(msg);
            } else {
                progressDialog.setMessage("Please wait .....");
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the view model's onCleared directly when the fragment is destroyed.
        newGroupViewModel.onCleared();
    }

}
