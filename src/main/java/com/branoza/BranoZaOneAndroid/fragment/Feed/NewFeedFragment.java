/*
 * Runs the screen for writing a new feed post, or for editing one passed in through the arguments.
 * The post holds one kind of content: a comment on a colored background, a cropped photo, or a
 * video from the camera or gallery. selectedMediaType, selectedHexColor and the three local paths
 * record the current choice, and updateType keeps the buttons and panels in step with it. A picked
 * photo goes into the crop view, and a background task then writes the cropped bitmap to a file
 * and shows it as the thumbnail; a picked video shows its preview image directly. Posting creates
 * or changes a FeedItem and sends it through FeedFirestoreUtils, and completeProgress then queues
 * the media upload, updates the shared FeedViewModel and finishes the activity with the item as
 * its result.
 */
package com.branoza.BranoZaOneAndroid.fragment.Feed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedMediaPostService;
import com.branoza.BranoZaOneAndroid.view.ui.EditText;
import com.branoza.BranoZaOneAndroid.view.ui.TextView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picker results reach this fragment through the two callback interfaces: onActivityResult hands
 * each returned intent to the matching picker, and that picker then calls onImagesChosen or
 * onVideosChosen.
 */
public class NewFeedFragment extends RootFragment implements ImagePickerCallback, VideoPickerCallback {

    /**
     * The arguments
     */
    private static final String BUNDLE_FEED = "BUNDLE_FEED";

    /**
     * checkPermissions sends the storage code when only storage permissions are requested, and the
     * camera code whenever CAMERA is part of the request.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    /**
     * The selected feed item
     */
    private FeedItem feedItem;

    /**
     * The selected type: -1 none, 0 color text, 1 photo, 2 video
     */
    private int selectedMediaType = -1;

    /**
     * Picker
     */
    private ImagePicker imagePicker;
    private VideoPicker videoPicker;
    private CameraImagePicker cameraPicker;
    private CameraVideoPicker camVideoPicker;
    /**
     * Output path returned by a camera picker's pick call; it is kept in the saved state so
     * onActivityResult can rebuild the camera picker if the fragment was recreated while the
     * camera was open.
     */
    private String pickerPath;

    /**
     * Views
     */
    private EditText commentView;
    private TextView btnCropCancel, btnCropDone, btnPost;
    private ImageView btnColor, btnImage, btnVideo, thumbnailView, closeButtonView;
    private LinearLayout colorsView;
    private RelativeLayout photoViewLayer, cropParent;

    /**
     * The color hex
     */
    private String selectedHexColor;
    /**
     * isEdited records any change besides the comment text, so updateFeed does not finish early
     * for a color or media change; isDeletedMedia is passed to updatePost and also decides whether
     * the old remote files are deleted after a successful save.
     */
    private boolean isEdited, isDeletedMedia;

    /**
     * Media storage
     */
    private CropImageView cropImageView;
    /**
     * File of the latest saved crop; when a new crop completes, the previous file is deleted
     * before a new one is named.
     */
    private File cropFile;

    /**
     * The local url
     */
    private String localImagePath;
    /**
     * localImagePath is set only by a saved crop, while localVideoPath and localThumbPath are set
     * together by onVideosChosen; postFeed and updateFeed check video first (both paths non-null),
     * then the image, then the color.
     */
    private String localVideoPath;
    private String localThumbPath;

    /**
     * Create new instance
     *
     * @return fragment
     */
    public static NewFeedFragment newInstance() {
        // No arguments are set, so feedItem stays null and the screen creates a new post.
        return new NewFeedFragment();
    }

    /**
     * Create new instance
     *
     * @return fragment
     */
    public static NewFeedFragment newInstance(FeedItem feedItem) {
        NewFeedFragment newFeedFragment = new NewFeedFragment();

        // Capacity 1 because the bundle holds only the parcelled item; its presence switches the
        // screen into edit mode.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(BUNDLE_FEED, feedItem);
        newFeedFragment.setArguments(bundle);

        return newFeedFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so the path survives if the fragment is recreated while the camera activity is in
        // front.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The key is present only if onSaveInstanceState ran earlier; otherwise pickerPath keeps
        // its current value.
        if (savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, feedItem stays null and later steps take the new-post branches.
        if (getArguments() != null) {
            feedItem = getArguments().getParcelable(BUNDLE_FEED);
        }

        /** Bind views */
        commentView = view.findViewById(R.id.commentView);
        btnColor = view.findViewById(R.id.btnColor);
        btnImage = view.findViewById(R.id.btnImage);
        btnVideo = view.findViewById(R.id.btnVideo);
        thumbnailView = view.findViewById(R.id.thumbnailView);
        closeButtonView = view.findViewById(R.id.closeButtonView);
        colorsView = view.findViewById(R.id.colorsView);

        View pinkColorView = view.findViewById(R.id.pinkColorView);
        View blueColorView = view.findViewById(R.id.blueColorView);
        View greenColorView = view.findViewById(R.id.greenColorView);
        View redColorView = view.findViewById(R.id.redColorView);
        View purpleColorView = view.findViewById(R.id.purpleColorView);
        View blackColorView = view.findViewById(R.id.blackColorView);
        photoViewLayer = view.findViewById(R.id.photoViewLayer);
        cropParent = view.findViewById(R.id.cropParent);

        cropImageView = view.findViewById(R.id.cropImageView);

        btnCropCancel = view.findViewById(R.id.crop_cancel);
        btnCropDone = view.findViewById(R.id.crop_ok);

        btnPost = view.findViewById(R.id.btnPost);
        btnPost.setOnClickListener(onPostClickedListener);

        // Runtime permissions only exist from Android 6.0 (M), so older versions skip the check;
        // it runs once, when the view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        // Crop results come back asynchronously to imageCropListener, which saves the bitmap; the
        // crop Done button below only starts the crop.
        if (cropImageView != null) {
            cropImageView.setOnCropImageCompleteListener(imageCropListener);
        }

        btnCropCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only hides the crop overlay and brings back the post button that
                    // onImagesChosen hid; the media type and the local paths stay as they were.
                    cropParent.setVisibility(View.INVISIBLE);
                    btnPost.setVisibility(View.VISIBLE);
                }
            });
        btnCropDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns at once; the cropped bitmap reaches imageCropListener later.
                    cropImageView.getCroppedImageAsync();

                }
            });
        btnColor.setOnClickListener(onColorClickedListener);
        btnImage.setOnClickListener(onPhotoClickedListener);
        btnVideo.setOnClickListener(onVideoClickedListener);

        /** Display feed item */
        displayFeedItemIfNeeded();

        /** Update type */
        updateType();

        // Walks the whole inflated tree so that touching any non-text view hides the keyboard; the
        // listener returns false, so clicks still reach the views.
        setupUI(view);

        /** Color clicks */
        View[] colorViews = {pinkColorView, blueColorView, greenColorView, redColorView, purpleColorView, blackColorView};
        // Each swatch's background has to be a ColorDrawable, because the click handler casts it
        // to read the color.
        for (int i = 0; i < colorViews.length; i ++) {
            View colorView = colorViews[i];
            colorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Drawable drawable = view.getBackground();

                        // The cast throws ClassCastException if a swatch has any other kind of
                        // background; hexStringColor then drops the alpha byte, so 0xFFE91E63
                        // becomes "#E91E63".
                        int color = ((ColorDrawable) drawable).getColor();
                        selectedHexColor = hexStringColor(color);
                        // The swatch's drawable becomes the editor background; isEdited is set so
                        // that an edit with unchanged text still saves the new color.
                        commentView.setBackground(drawable);
                        commentView.setTextColor(getResources().getColor(R.color.colorMainText));
                        commentView.setHintTextColor(getResources().getColor(R.color.hintWhite));
                        isEdited = true;
                    }
                });
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when nothing has focus,
     * a fresh View stands in so the call always gets a view to ask.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Text fields are skipped so that touching them does not close the keyboard the user is typing
     * with; containers recurse into every child, however deep.
     */
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof android.widget.EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Edit mode only: relabels the button as Update and derives the type from the item, checking
     * video before photo, so an item that reports both counts as video; anything else counts as
     * color text (0).
     */
    private void displayFeedItemIfNeeded() {
        if (feedItem == null) {
            return;
        }
        btnPost.setText(R.string.update);
        btnPost.setVisibility(View.VISIBLE);

        if (feedItem.isVideoFeed()) {
            selectedMediaType = 2;
            displayExistFeedMedia(feedItem);
        } else if (feedItem.isPhotoFeed()) {
            selectedMediaType = 1;
            displayExistFeedMedia(feedItem);
        } else {
            selectedMediaType = 0;
        }

        if (!TextUtils.isEmpty(feedItem.hexColor)) {
            // Color.parseColor needs the leading '#', so "E91E63" becomes "#E91E63"; the prefixed
            // value is written back into feedItem and goes out with any later update.
            if (!feedItem.hexColor.contains("#")) {
                feedItem.hexColor = "#" + feedItem.hexColor;
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "#GG0000".
            int backgroundColor = Color.parseColor(feedItem.hexColor);
            commentView.setBackgroundColor(backgroundColor);
            commentView.setTextColor(getResources().getColor(R.color.white));
        } else {
            commentView.setBackgroundColor(getResources().getColor(R.color.lightGrayBg));
            commentView.setTextColor(getResources().getColor(R.color.colorMainText));
        }
        commentView.setText(feedItem.comment);
    }

    /**
     * Uses the remote imageUrl when it is set, and otherwise the local file; new File(null) throws
     * NullPointerException, which the catch absorbs when localImage is also missing.
     */
    private void displayExistFeedMedia(FeedItem feedItem) {
        photoViewLayer.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(feedItem.imageUrl)) {
            Glide.with(this).load(feedItem.imageUrl)
                .placeholder(R.drawable.logo).centerCrop()
                .into(thumbnailView);
        } else {
            try {
                Glide.with(this).load(new File(feedItem.localImage))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(thumbnailView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removing existing media resets the type to -1 and marks both flags; with type -1,
        // updateFeed refuses to save until another type is chosen.
        closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoViewLayer.setVisibility(View.GONE);
                    selectedMediaType = -1;
                    isEdited = true;
                    isDeletedMedia = true;

                    updateType();

                    deleteMedia();
                }
            });
    }

    /**
     * Click listener
     */
    private final View.OnClickListener onPostClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            postFeed();
        }
    };

    private final View.OnClickListener onColorClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only switches the mode; a swatch click is what sets selectedHexColor.
            selectedMediaType = 0;
            updateType();
        }
    };

    private final View.OnClickListener onPhotoClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The type is set and updateType runs before the dialog opens, so the color panel
            // closes even if the user then cancels the picker.
            selectedMediaType = 1;
            updateType();

            showPickerDialog(false);
        }
    };

    private final View.OnClickListener onVideoClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedMediaType = 2;
            updateType();

            showPickerDialog(true);
        }
    };

    /**
     * Update editor type
     */
    private void updateType() {
        // The active type's button gets the bordered background and the other two go transparent;
        // with -1, all three go transparent.
        btnColor.setBackgroundResource(selectedMediaType == 0 ? R.drawable.bg_border_theme : R.color.transparent);
        btnImage.setBackgroundResource(selectedMediaType == 1 ? R.drawable.bg_border_theme : R.color.transparent);
        btnVideo.setBackgroundResource(selectedMediaType == 2 ? R.drawable.bg_border_theme : R.color.transparent);

        // Type 0 clears the media paths so posting falls through to the color branch; types 1 and
        // 2 keep the current photo layer and paths until a new pick replaces them; -1 clears both
        // the panels and the paths.
        switch (selectedMediaType) {
            case 0:
                colorsView.setVisibility(View.VISIBLE);
                photoViewLayer.setVisibility(View.GONE);
                localImagePath = null;
                localVideoPath = null;
                localThumbPath = null;
                break;
            case 1:
            case 2:
                colorsView.setVisibility(View.GONE);
                resetCommentView();
                break;
            default:
                colorsView.setVisibility(View.GONE);
                photoViewLayer.setVisibility(View.GONE);

                resetCommentView();

                localImagePath = null;
                localVideoPath = null;
                localThumbPath = null;
                break;
        }
    }

    private static String hexStringColor(int color) {
        // The mask keeps the lower 24 bits and %06X pads them to six uppercase hex digits, so
        // 0xFF0000FF becomes "#0000FF" and 0xFF000000 becomes "#000000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Clearing selectedHexColor here means the color branch of postFeed or updateFeed no longer
     * applies once a media type is chosen.
     */
    private void resetCommentView() {
        selectedHexColor = null;
        commentView.setBackgroundResource(R.drawable.bg_editext_gray);
        commentView.setTextColor(getResources().getColor(R.color.colorMainText));
        commentView.setHintTextColor(getResources().getColor(R.color.greyDark));
    }

    /**
     * Show select image picker
     */
    protected void showPickerDialog(final boolean isVideo) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Action");

        // add a list
        String[] options = {"Camera", "Gallery"};
        // The item index matches the options array: 0 opens the camera and 1 opens the gallery.
        builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // camera
                            actionCameraPic(isVideo);
                            break;
                        case 1: // gallery
                            actionGalleryPic(isVideo);
                            break;
                    }
                }
            });

        // create and show the alert dialog
        builder.show();
    }

    /**
     * When the camera permission is missing, the user is offered the app's settings page instead
     * of a new request, and no picker starts; below Android M, the OK button does nothing.
     */
    private void actionCameraPic(boolean isVideo) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            showMessageOKCancel("You need to allow access to CAMERA permissions", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            return;
        }

        // Metadata and preview images are turned on because onVideosChosen ignores a video that
        // has no preview thumbnail; EXTRA_DURATION_LIMIT is in seconds, so 300 caps a recording at
        // five minutes.
        if (isVideo) {
            camVideoPicker = new CameraVideoPicker(this);
            camVideoPicker.shouldGenerateMetadata(true);
            camVideoPicker.setCacheLocation(400);
            camVideoPicker.shouldGeneratePreviewImages(true);

            Bundle bundle = new Bundle();
            bundle.putInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            bundle.putInt(MediaStore.EXTRA_DURATION_LIMIT, 300);
            camVideoPicker.setExtras(bundle);
            camVideoPicker.setVideoPickerCallback(this);
            // The returned output path is kept so that onActivityResult can rebuild the picker
            // after the fragment is recreated.
            pickerPath = camVideoPicker.pickVideo();
        } else {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateThumbnails(false);
            cameraPicker.shouldGenerateMetadata(false);
            cameraPicker.setCacheLocation(400);
            pickerPath = cameraPicker.pickImage();
        }
    }

    /**
     * Gallery picks store no pickerPath, because onActivityResult rebuilds the gallery pickers
     * without one.
     */
    private void actionGalleryPic(boolean isVideo) {
        if (isVideo) {
            videoPicker = new VideoPicker(this);
            videoPicker.shouldGenerateMetadata(true);
            videoPicker.shouldGeneratePreviewImages(true);
            videoPicker.setVideoPickerCallback(this);

            Bundle bundle = new Bundle();
            bundle.putInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            bundle.putInt(MediaStore.EXTRA_DURATION_LIMIT, 300);
            videoPicker.setExtras(bundle);
            videoPicker.pickVideo();
        } else {
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.shouldGenerateThumbnails(false);
            imagePicker.shouldGenerateMetadata(false);
            imagePicker.setCacheLocation(400);
            imagePicker.pickImage();
        }
    }

    /**
     * Shows a newly picked photo or video thumbnail; unlike the close button for existing media,
     * closing here only resets the type, and updateType then clears the local paths.
     */
    private void displayPhotoResult(File file) {
        photoViewLayer.setVisibility(View.VISIBLE);
        Glide.with(this).load(file)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(thumbnailView);

        closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoViewLayer.setVisibility(View.GONE);
                    selectedMediaType = -1;

                    updateType();
                }
            });
    }

    private void deleteMedia() {


    }

    /**
     * Post feed
     */
    private void postFeed() {
        // A post is rejected only when the comment, the image path and the video path are all
        // empty; edit mode is handed to updateFeed.
        String comment = commentView.getText().toString();
        if (TextUtils.isEmpty(comment) && TextUtils.isEmpty(localImagePath) && TextUtils.isEmpty(localVideoPath)) {
            toastMessage("You must input contents to post a new feed");
            return;
        }

        if (TextUtils.isEmpty(comment)) {
            comment = "";
        }

        if (feedItem != null) {
            updateFeed(comment);
        } else {
            String fullName = UserPreferences.getInstance().getFullName();
            String uid = UserPreferences.getInstance().getUuid();
            // New posts take the first match: video (both paths set), then image, then color;
            // color text needs both a chosen color and a non-empty comment, so a comment typed
            // without picking a color falls through to the final toast.
            if (localVideoPath != null && localThumbPath != null) {
                FeedItem feedItem = new FeedItem(uid, fullName, localVideoPath, localThumbPath, comment);
                // Media posts start inactive and pending, with the upload queued later in
                // completeProgress, while a color post is active right away.
                feedItem.isActive = false;
                feedItem.isPending = true;

                submitFeedItem(feedItem);
            } else if (localImagePath != null) {
                FeedItem feedItem = new FeedItem(uid, fullName, localImagePath, comment);
                feedItem.isActive = false;
                feedItem.isPending = true;
                submitFeedItem(feedItem);
            } else if (!TextUtils.isEmpty(selectedHexColor) && !TextUtils.isEmpty(comment)) {
                FeedItem feedItem = new FeedItem(uid, fullName, comment);
                feedItem.isActive = true;
                feedItem.hexColor = selectedHexColor;
                submitFeedItem(feedItem);
            } else {
                toastMessage("You must input contents to post a new feed");
            }
        }
    }

    private void submitFeedItem(final FeedItem feedItem) {
        showLoadingDialog();
        // The id returned by createPost is put on the item before completeProgress, so the view
        // model and the activity result both carry it.
        FeedFirestoreUtils.createPost(feedItem, new CompletedLoadListener<String, Boolean>() {
            @Override
            public void onLoadSuccess(String newId) {
                dismissLoadingDialog();
                feedItem.id = newId;

                completeProgress(feedItem, false);
            }

            @Override
            public void onLoadFailed(Boolean error) {
                dismissLoadingDialog();
                toastMessage("We are unable to post this feed, please try later");
            }
        });
    }

    /**
     * Save picture
     */
    private class SavePictureTask extends AsyncTask {
        // the main function that runs in the background
        @Override
        protected Object doInBackground(Object[] params) {
            // Parameters arrive in the order imageCropListener passes them, bitmap then file; the
            // raw AsyncTask type means these casts are not checked at compile time.
            bitmap = (Bitmap) params[0];
            outputFile = (File) params[1];

            // WRITE THE FILE TO THE SDCARD
            ImageUtils.savePhoto(bitmap, outputFile);

            return null;
        }

        Bitmap bitmap;
        File outputFile;

        // will be called before executing the task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the file write starts; onPostExecute dismisses the
            // dialog again.
            showLoadingDialog();
        }

        // will be called after the execution of the task is finished
        @Override
        protected void onPostExecute(Object result) {
            dismissLoadingDialog();
            if (cropParent != null) {
                cropParent.setVisibility(View.INVISIBLE);
            }
            btnPost.setVisibility(View.VISIBLE);

            // The bitmap is recycled once it has been written, and nothing reads it afterward.
            bitmap.recycle();

            // The saved crop becomes the only media path: the video paths are cleared so postFeed
            // and updateFeed take the image branch.
            localImagePath = outputFile.getPath();
            localVideoPath = null;
            localThumbPath = null;
            isEdited = true;

            displayPhotoResult(outputFile);
        }
    }

    CropImageView.OnCropImageCompleteListener imageCropListener = new CropImageView.OnCropImageCompleteListener() {
        @Override
        public void onCropImageComplete(CropImageView view, final CropImageView.CropResult result) {
            // Only the latest crop file is kept; the new name is the current time in milliseconds
            // plus ".jpeg", in the app's external "image" directory.
            if ((cropFile != null) && (cropFile.exists())) {
                cropFile.delete();
            }
            cropFile = null;
            String fileName = System.currentTimeMillis() + ".jpeg";
            cropFile = new File(requireActivity().getExternalFilesDir("image").getAbsolutePath() + File.separator + fileName);

            new SavePictureTask().execute(result.getBitmap(), cropFile);
        }
    };

    /**
     * Finishes without saving when the text is unchanged and nothing else was edited, and refuses
     * type -1.
     */
    private void updateFeed(String comment) {
        // Update post if something was changed
        if (comment.equals(feedItem.comment) && !isEdited) {
            getActivity().finish();
            return;
        }
        
        if (selectedMediaType == -1) {
            toastMessage("You must input contents to update this feed.");
            return;
        }

        // The old URLs are captured before the branches below overwrite them, because they are
        // needed for the storage deletion once the update has been saved.
        String oldSelectedVideo = feedItem.videoUrl;
        String oldSelectedImage = feedItem.imageUrl;

        // If no branch below matches, as with color text and no new color chosen, or a media type
        // and no new pick, only the comment changes and the existing media fields stay as they
        // were.
        feedItem.comment = comment;

        // New media clears the remote URLs and stores local paths, marking the item as pending;
        // each branch sets isDeletedMedia so the old remote files are deleted once the update
        // succeeds.
        if (localVideoPath != null && localThumbPath != null) {
            feedItem.hexColor = null;
            feedItem.videoUrl = null;
            feedItem.imageUrl = null;
            feedItem.localVideoUrl = localVideoPath;
            feedItem.localImage = localThumbPath;
            feedItem.isPending = true;
            isDeletedMedia = true;
        } else if (localImagePath != null) {
            feedItem.hexColor = null;
            feedItem.videoUrl = null;
            feedItem.imageUrl = null;
            feedItem.localVideoUrl = null;
            feedItem.localImage = localImagePath;
            feedItem.isPending = true;
            isDeletedMedia = true;
        } else if (!TextUtils.isEmpty(selectedHexColor)) {
            feedItem.hexColor = selectedHexColor;
            feedItem.videoUrl = null;
            feedItem.imageUrl = null;
            feedItem.localVideoUrl = null;
            feedItem.localImage = null;
            feedItem.isPending = false;
            feedItem.isActive = true;
            isDeletedMedia = true;
        }

        showLoadingDialog();
        FeedFirestoreUtils.updatePost(feedItem, isDeletedMedia, new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean b) {
                dismissLoadingDialog();
                // Old remote files are deleted only once the post no longer points at them, with no
                // listener, so nothing waits for or reports the deletion.
                if (isDeletedMedia) {
                    if (!TextUtils.isEmpty(oldSelectedVideo)) {
                        FeedFirestoreUtils.deleteStorageItem(oldSelectedVideo, null);
                    }
                    if (!TextUtils.isEmpty(oldSelectedImage)) {
                        FeedFirestoreUtils.deleteStorageItem(oldSelectedImage, null);
                    }
                }
                completeProgress(feedItem, true);
            }

            @Override
            public void onLoadFailed(Boolean error) {
                dismissLoadingDialog();
                toastMessage("We are unable to post this feed, please try later");
            }
        });
    }

    /**
     * Photo and video items are sent to FeedMediaPostService for upload before the screen closes.
     * The result intent carries the item under "result" and "is_first" (true for a new post), and
     * the view model either adds or updates the item.
     */
    private void completeProgress(FeedItem feedItem, boolean isUpdate) {
        FeedViewModel viewModel = FeedViewModel.getInstance();
        if (feedItem.isVideoFeed() || feedItem.isPhotoFeed()) {
            Intent uploadIntent = new Intent(getActivity(), FeedMediaPostService.class);
            uploadIntent.putExtra("POST_ITEM_BUNDLE", feedItem);
            FeedMediaPostService.enqueueWork(getActivity(), uploadIntent);
        }

        Intent result = new Intent();
        if (isUpdate) {
            viewModel.updateFeed(feedItem);
            result.putExtra("is_first", false);
        } else {
            result.putExtra("is_first", true);
            viewModel.addFeed(feedItem);
        }

        result.putExtra("result", feedItem);

        // RESULT_OK plus finish hands the result back to whichever activity opened this screen;
        // the fragment must still be attached, since getActivity() is used without a null check.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Permission
     */
    private boolean checkPermissions() {
        if (getActivity() == null) {
            return false;
        }

        int permissionReadStorageCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorageCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only one request can be pending, so all go in one request: under the storage code, or
        // under the camera code when camera is among them.
        List<String> permissions = new ArrayList<>();

        if (permissionReadStorageCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (permissionWriteStorageCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[0]), MY_PERMISSIONS_REQUEST_CAMERA);
            return true;
        } else {
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[0]), MY_PERMISSIONS_REQUEST_STORAGE);
            }
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored. Each branch rebuilds its picker if the fragment
        // was recreated, and camera pickers get the saved pickerPath so they can find the captured
        // file; submit then calls onImagesChosen or onVideosChosen.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes of the multipicker library: image device, image camera, video device, video camera
            if (requestCode == 3111) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == 4222) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    // reinitialize runs only for a rebuilt picker; a picker that still exists
                    // already holds its path from pickImage.
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            } else if (requestCode == 5333) {
                if (videoPicker == null) {
                    videoPicker = new VideoPicker(this);
                    videoPicker.setVideoPickerCallback(this);
                }
                videoPicker.submit(data);
            } else if (requestCode == 6444) {
                if (camVideoPicker == null) {
                    camVideoPicker = new CameraVideoPicker(this, pickerPath);
                    camVideoPicker.setVideoPickerCallback(this);
                }
                camVideoPicker.submit(data);
            }
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // Only the first image is used, and one without an original path is ignored. The photo
        // opens in the crop view, and the post button stays hidden until the crop is saved or
        // canceled.
        if (list.size() > 0) {
            String path = list.get(0).getOriginalPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (cropImageView != null) {
                if (cropParent != null) {
                    cropImageView.setImageUriAsync(Uri.fromFile(new File(path)));
                    cropParent.setVisibility(View.VISIBLE);
                    btnPost.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onVideosChosen(List<ChosenVideo> list) {
        // Only the first video is used, and it is ignored without a preview thumbnail; the video
        // is not cropped. Its paths replace any cropped image, and the thumbnail is shown in the
        // photo layer.
        if (list.size() > 0) {
            ChosenVideo chosenVideo = list.get(0);
            String thumbPath = chosenVideo.getPreviewThumbnail();
            if (TextUtils.isEmpty(thumbPath)) {
                return;
            }
            isEdited = true;
            localVideoPath = chosenVideo.getOriginalPath();
            localThumbPath = thumbPath;
            localImagePath = null;
            displayPhotoResult(new File(thumbPath));
        }
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_new_feed;
    }
}
