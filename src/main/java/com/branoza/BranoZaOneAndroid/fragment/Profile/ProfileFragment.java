/*
 * Shows the signed-in user's name, email and photo, and lets them change their password or replace
 * the photo. Tapping the photo opens the picture dialog from the camera base class; a captured
 * file is shown at once, flagged as uploading and sent through ProfileHttp, whose onSuccess or
 * onFailure clears the flag and reloads the server photo. onStart fills the texts from
 * UserPreferences and asks FirebaseUtils for user info, which later refreshes them through
 * withDatabaseRef. The save button validates both password fields and sends the change through
 * HttpHelper, with its own callback object for the result.
 */
package com.branoza.BranoZaOneAndroid.fragment.Profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.fragment.Root.CameraFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ProfileHttp;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.view.ui.EditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.io.File;

public class ProfileFragment extends CameraFragment implements FirebaseUtils.Callback, ProfileHttp.HttpCall {
    private EditText etNewPwd, etConfirmPwd;
    private TextView tvUserName, tvEmail;
    private ImageView ivUser;

    /**
     * Set in imageCaptured and cleared only in onSuccess and onFailure; while it is true, onStart
     * and downloadImageAWS leave ivUser alone, so the local preview is not replaced by the older
     * server photo.
     */
    private boolean isUploadingImage = false;

    /**
     * Holds the pending delayed photo load. A newer load replaces it, and onDestroy drops it, so it
     * never runs on a destroyed activity.
     */
    private Handler handler;

    TransferUtility transferUtility;
    TransferObserver observer;

    private static final int PICK_PHOTOS_REQUEST_CODE = 1;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int CAPTURE_IMAGES_FROM_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView header_tv_title = view.findViewById(R.id.header_tv_title);
        ivUser = view.findViewById(R.id.fragment_profile_iv_user);
        tvUserName = view.findViewById(R.id.fragment_profile_tv_name);
        tvEmail = view.findViewById(R.id.fragment_profile_tv_email);
        etNewPwd = view.findViewById(R.id.fragment_profile_et_new_pwd);
        etConfirmPwd = view.findViewById(R.id.fragment_profile_et_confirm_pwd);

        View btnSave = view.findViewById(R.id.fragment_profile_btn_save);
        btnSave.setOnClickListener(kSaveBtnClickedListener);

        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });
        setupUI(view);
    }

    /**
     * Returns early when nothing has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * Walks the view tree depth first, giving every view that is not an android.widget.EditText a
     * touch listener that hides the keyboard, so touching anywhere outside a text field closes it.
     */
    public void setupUI(View view) {
        if (!(view instanceof android.widget.EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the event unconsumed, so normal handling such as the
                    // photo's click listener still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


    @Override
    protected void imageCaptured(File imgFile) {
        Glide.with(this).load(imgFile).circleCrop().into(ivUser);
        // Set before the upload starts, so an onStart during the upload keeps the preview drawn on
        // the line above.
        isUploadingImage = true;
        submitProfilePicture(true, imgFile);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImage(R.drawable.logo);
        tvUserName.setText(UserPreferences.getInstance().getFullName());
        tvEmail.setText(UserPreferences.getInstance().getEmail());
        // While an upload runs, the new local photo stays on screen.
        if (!isUploadingImage) {
            ivUser.setImageResource(R.drawable.ic_main);
        }
        // Passes this fragment as the callback; results come back through success, failed and
        // withDatabaseRef.
        FirebaseUtils.getInstance().retrieveUserInfo(this);
        downloadImageAWS();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void success(FirebaseUser user) {

    }


    @Override
    public void failed(FirebaseUtils.ErrorType errorType) {

    }

    @Override
    public void withDatabaseRef(DataSnapshot snapshot) {
        // The snapshot is not read here; both texts are read again from UserPreferences.
        tvUserName.setText(UserPreferences.getInstance().getFullName());
        tvEmail.setText(UserPreferences.getInstance().getEmail());
    }

    @SuppressLint("HandlerLeak")
    public void downloadImageAWS() {
        if (isUploadingImage) {
            return;
        }
        // The default icon shows until the delayed load below replaces it.
        ivUser.setImageResource(R.drawable.ic_action_user);
        final Context context = getActivity();

        if (context != null) {
            // Load the user image after a short delay
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // The no-argument Handler posts to the Looper of the calling thread, and handleMessage
            // ignores the message's content.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The URL is the base URL plus the uuid plus ".jpg", e.g. base "B/" and uuid
                    // "u1" give "B/u1.jpg". The signature keys Glide's cache by version, so after
                    // onSuccess stores a new version the same URL is fetched again rather than
                    // served from cache.
                    Glide.with(context).load(UserPreferences.getInstance().getBaseImageUrl()
                                    + UserPreferences.getInstance().getUuid() + ".jpg")
                            .circleCrop()
                            .placeholder(R.drawable.ic_action_user)
                            .signature(new ObjectKey(UserPreferences.getInstance().getSignatureVersion()))
                            .into(ivUser);
                }
            };

            // Delay is 1500 ms; the message code 0 is never checked.
            handler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_change_password, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    View.OnClickListener kSaveBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changePassword();
        }
    };

    private void changePassword() {
        String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmPwd.getText().toString().trim();

        // Length is checked after trimming, e.g. "abc12 " trims to five characters and is
        // rejected.
        if (newPwd.length() < 6) {
            toastMessage("Please input 6+ characters.");
            return;
        }

        // Both values are trimmed first, so "abcdef " matches "abcdef".
        if (!newPwd.equals(confirmPwd)) {
            toastMessage("Please input valid password.");
            return;
        }
        String bundleId = getString(R.string.bundle_id);

        // The dialog is dismissed in both branches of changePasswordCallback.
        showLoadingDialog();
        HttpHelper.changePassword(UserPreferences.getInstance().getUuid(), newPwd, bundleId, changePasswordCallback);
    }

    /**
     * isLoading only decides whether the loading dialog appears; imageCaptured passes true.
     */
    private void submitProfilePicture(boolean isLoading, File imageFile) {

        if (isLoading) {
            showLoadingDialog();
        }

        // Passes this fragment, so the result arrives in onSuccess or onFailure.
        ProfileHttp.sendProfileImage(imageFile, this);
    }

    @Override
    public void onFailure() {
        // Clears the block on server reloads, so the server photo replaces the local one.
        isUploadingImage = false;
        dismissLoadingDialog();
        Log.d("FAILURE", "FAILURE");
        toastMessage("Please check your internet connection.");
        downloadImageAWS();
    }

    /**
     * A separate callback object keeps password results apart from the fragment's own onFailure,
     * which handles photo uploads.
     */
    private HttpHelper.HttpCall changePasswordCallback = new HttpHelper.HttpCall() {
        @Override
        public void onResponse() {
            dismissLoadingDialog();
            toastMessage("Password changed successfully.");
        }

        @Override
        public void onFailure() {
            dismissLoadingDialog();
            toastMessage("Failed, please try later.");
        }
    };

    @Override
    public void onSuccess(String s) {
        // Cleared first; otherwise the downloadImageAWS call below would return at once.
        isUploadingImage = false;
        dismissLoadingDialog();
        Log.d("RESPONSE", s);
        // The current time in milliseconds becomes a new signature, which changes the Glide cache
        // key for the photo.
        UserPreferences.getInstance().setSignatureVersion(Long.toString(System.currentTimeMillis()));
        downloadImageAWS();
        // The member may have left the screen while the upload ran.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateHeaderImage();
        }
    }
}
