/*
 * Shows one feed post on a detail screen: the post is the header of a list, its comments are the
 * rows under it, and a box at the bottom sends new comments. The post arrives either as a
 * parcelled FeedItem argument or is fetched by id. Then displayFeed fills the header and
 * loadComments fetches the comments. While the screen is resumed, a Timer reloads comments every
 * five seconds on a background thread. Each load is sorted newest first, its count is written back
 * to the post, and the list is redrawn on the UI thread. feedItem, lsComment and latestComment are
 * shared by the timer, network callbacks and click handlers. onPause stops the timer and hands
 * feedItem to FeedViewModel.
 */
package com.branoza.BranoZaOneAndroid.fragment.Feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Feed.NewFeedActivity;
import com.branoza.BranoZaOneAndroid.adapter.FeedCommentAdapter;
import com.branoza.BranoZaOneAndroid.model.FeedComment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;
import com.branoza.BranoZaOneAndroid.utils.TimeAgo;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedSavedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.view.ui.EditText;
import com.branoza.BranoZaOneAndroid.view.ui.Player;
import com.branoza.BranoZaOneAndroid.view.ui.RoundedImageView;
import com.branoza.BranoZaOneAndroid.view.ui.TextView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedViewModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onViewCreated reads getArguments() without a null check, so instances must be built through one
 * of the newInstance factories.
 */
public class FeedDetailsFragment extends FeedRootFragment {
    /**
     * Request code for the edit screen started from the more menu, matched again in
     * onActivityResult.
     */
    private static final int FEED_ITEM_UPDATED = 1002;
    /**
     * Argument keys: each factory sets exactly one of them, and onViewCreated reads both,
     * preferring the parcelled post.
     */
    private static final String BUNDLE_FEED = "BUNDLE_FEED";
    private static final String BUNDLE_FEED_ID = "BUNDLE_FEED_ID";

    /**
     * Null until the argument is read or the fetch by id succeeds; the like, display and count
     * methods dereference it, so they may run only once it is set.
     */
    private FeedItem feedItem;

    private ListView detailsListView;
    private EditText etComment;
    private TextView btnSend;
    private RoundedImageView ivUser;
    private TextView nameTextView;
    private TextView timeTextView;
    private TextView commentView;
    private TextView feedTextView;
    private ImageView feedImageView;
    private Player feedVideoView;
    private TextView commentCountTextView;

    private TextView fistCountTextView;
    private ImageView fistImgView;
    /**
     * Overlay image shown for one second after the user likes the post.
     */
    private ImageView ivFeedListView;

    private FeedCommentAdapter mCommentAdapter;
    /**
     * Replaced as a whole by every successful load; sendComment also puts a newly saved comment at
     * index 0.
     */
    private List<FeedComment> lsComment = new ArrayList<>();
    /**
     * The last comment this screen saved, kept so that a reload whose results do not yet contain
     * it still shows it.
     */
    private FeedComment latestComment;

    /**
     * Created in onResume and cancelled and cleared in onPause, so at most one refresh schedule
     * runs at a time.
     */
    private Timer timer;

    private ImageView btnPlayVideo;
    private ImageView btnMute;
    private ProgressBar progressBar;

    public FeedDetailsFragment() {
    }

    /**
     * Used when the post is already in memory: it is shown at once, with no fetch.
     */
    public static FeedDetailsFragment newInstance(FeedItem feedItem) {
        FeedDetailsFragment fragment = new FeedDetailsFragment();
        Bundle args = new Bundle(1);
        args.putParcelable(BUNDLE_FEED, feedItem);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used when only the id is known: onViewCreated fetches the post through retrieveFeed before
     * anything is shown.
     */
    public static FeedDetailsFragment newInstance(String feedId) {
        FeedDetailsFragment fragment = new FeedDetailsFragment();
        Bundle args = new Bundle(1);
        args.putString(BUNDLE_FEED_ID, feedId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If neither key was set, both values are null and the header stays empty.
        feedItem = getArguments().getParcelable(BUNDLE_FEED);
        String feedId = getArguments().getString(BUNDLE_FEED_ID);

        detailsListView = view.findViewById(R.id.detailsListView);
        // The header is inflated with the list as parent but not attached, so it gets list layout
        // params; addHeaderView then places it at position 0, and comment rows start at position
        // 1.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_feed, detailsListView, false);
        detailsListView.addHeaderView(header);

        mCommentAdapter = new FeedCommentAdapter(requireActivity());
        detailsListView.setAdapter(mCommentAdapter);

        etComment = view.findViewById(R.id.etComment);
        btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(kSendBtnClickedListener);

        // get views from header
        ivUser = header.findViewById(R.id.userRoundImageView);
        nameTextView = header.findViewById(R.id.nameTextView);
        timeTextView = header.findViewById(R.id.timeTextView);
        commentView = header.findViewById(R.id.commentView);
        feedTextView = header.findViewById(R.id.feedTextView);
        feedVideoView = header.findViewById(R.id.feedVideoView);
        feedImageView = header.findViewById(R.id.feedImageView);
        btnPlayVideo = header.findViewById(R.id.btnPlayVideo);
        progressBar = header.findViewById(R.id.progressBar);
        ivFeedListView = header.findViewById(R.id.ivFeedListView);

        // The workout card from the shared feed row layout is not used on this screen.
        View workoutCardView = header.findViewById(R.id.workoutCardView);
        workoutCardView.setVisibility(View.GONE);

        fistCountTextView = header.findViewById(R.id.fistCountTextView);
        commentCountTextView = header.findViewById(R.id.commentCountTextView);
        fistImgView = header.findViewById(R.id.fistImgView);

        View btnMore = header.findViewById(R.id.dotView);
        btnMore.setOnClickListener(kMoreBtnClickedListener);

        View btnLike = header.findViewById(R.id.fistButtonView);
        btnLike.setOnClickListener(kLikeBtnClickedListener);

        View btnComment = header.findViewById(R.id.commentButtonView);
        btnComment.setOnClickListener(kCommentBtnClickedListener);

        btnMute = header.findViewById(R.id.btnMute);
        // Mute state is kept on feedItem itself, so it travels with the item handed to
        // FeedViewModel in onPause.
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedItem.isUnmuted = !feedItem.isUnmuted;

                if (feedItem.isUnmuted) {
                    feedVideoView.unmute();
                    btnMute.setImageResource(R.drawable.unmute);
                } else {
                    feedVideoView.mute();
                    btnMute.setImageResource(R.drawable.mute);
                }
            }
        });

        // A parcelled post wins over an id; with neither, nothing is loaded.
        if (feedItem != null) {
            displayFeed();
            loadComments(true);
        } else if (feedId != null) {
            retrieveFeed(feedId);
        }

        // The send button is enabled for any non-empty text, including spaces only; sendComment
        // trims and then ignores such input, e.g. "   " enables the button but sends nothing.
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etComment.getText() != null && etComment.getText().toString().length() > 0) {
                    btnSend.setEnabled(true);
                    btnSend.setBackgroundResource(R.drawable.bg_send_view_active);
                } else {
                    btnSend.setEnabled(false);
                    btnSend.setBackgroundResource(R.drawable.bg_send_view_inactive);
                }

                updateCommentBox();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Returning false from onCreateActionMode stops the text-selection action mode, so the
        // cut, copy and paste toolbar never appears for the comment box.
        etComment.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        etComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Moving focus away from the comment box closes the keyboard.
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        // hide keyboard when touch outside
        setupUI(view);
    }

    /**
     * Walks the view tree recursively and puts a keyboard-hiding touch listener on every ListView
     * it finds; the listener returns false, so the list still scrolls and handles clicks.
     */
    private void setupUI(View view) {
        if (view instanceof ListView) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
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

    public void hideKeyboard() {
        if(getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            // With no focused view, a new View stands in so there is a non-null object to ask for
            // a window token.
            if (v == null) v = new View(getActivity());
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The loading dialog is dismissed in both callbacks; on failure the error text is shown as a
     * toast and the screen stays empty.
     */
    private void retrieveFeed(String feedId) {
        showLoadingDialog();
        FeedFirestoreUtils.getFeedById(feedId, new CompletedLoadListener<FeedItem, String>() {
            @Override
            public void onLoadSuccess(FeedItem result) {
                dismissLoadingDialog();
                // The screen may have been left while the post loaded; then there is nothing to show.
                if (getActivity() == null) return;

                feedItem = result;
                displayFeed();

                loadComments(true);
            }

            @Override
            public void onLoadFailed(String error) {
                dismissLoadingDialog();
                toastMessage(error);
            }
        });
    }

    /**
     * Fills the header from feedItem: the avatar, the time, the name and counts, then one of three
     * layouts (video, photo or text) chosen by the post type. It is called again after an edit
     * returns.
     */
    public void displayFeed() {
        // A cached avatar is shown first; the image loaded below replaces it and is stored back on
        // feedItem for the next display.
        if (feedItem.userBitmap != null) {
            ivUser.setImageBitmap(feedItem.userBitmap);
        } else {
            ivUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle));
        }
        // The avatar URL is the base image URL followed by the post owner's uid and ".jpg".
        ImageUtils.loadImage(getActivity(), UserPreferences.getInstance().getBaseImageUrl() + feedItem.uid + ".jpg", new CompletedLoadListener<Bitmap, Boolean>() {
            @Override
            public void onLoadSuccess(Bitmap result) {
                ivUser.setImageBitmap(result);
                feedItem.userBitmap = result;
            }

            @Override
            public void onLoadFailed(Boolean error) {
                ivUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_circle));
            }
        });


        TimeAgo timeAgo = new TimeAgo(getActivity());
        // Posts from today show relative time from TimeAgo; older ones show month abbreviation,
        // day and year.
        String timeDisplay = CommonUtils.isToday(feedItem.createdAt) ? timeAgo.timeAgo(feedItem.createdAt) : new SimpleDateFormat("MMM d, yyyy").format(feedItem.createdAt);
        timeTextView.setText(timeDisplay);
        nameTextView.setText(feedItem.fullName);
        commentCountTextView.setText("" + feedItem.numComment);

        updateLikeView();

        if (feedItem.isVideoFeed()) {
            feedTextView.setVisibility(View.GONE);
            feedImageView.setVisibility(View.GONE);
            feedVideoView.setVisibility(View.VISIBLE);
            btnMute.setVisibility(View.VISIBLE);

            commentView.setText(feedItem.comment);
            if (TextUtils.isEmpty(feedItem.comment)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setVisibility(View.VISIBLE);
            }

            try {
                // displayFeed can be reached from network callbacks, so the player setup is posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaController mediaController = new MediaController(getActivity());
                        mediaController.setAnchorView(feedVideoView);

                        // The remote video URL is used when present; otherwise the local path is
                        // parsed.
                        Uri videoUri = !TextUtils.isEmpty(feedItem.videoUrl) ? Uri.parse(feedItem.videoUrl) : Uri.parse(feedItem.localVideoUrl);
                        feedVideoView.setVideoURI(videoUri);
                        feedVideoView.requestFocus();
                        feedVideoView.start();

                        // The spinner stays until the first video frame renders (see the info
                        // listener below).
                        progressBar.setVisibility(View.VISIBLE);

                        feedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Each video starts muted and loops.
                                feedVideoView.setMediaPlayer(mp);
                                feedVideoView.mute();
                                mp.setLooping(true);

                                float boxWidth = Float.valueOf(feedVideoView.getWidth());
                                float boxHeight = Float.valueOf(feedVideoView.getHeight());

                                float videoWidth = Float.valueOf(mp.getVideoWidth());
                                float videoHeight = Float.valueOf(mp.getVideoHeight());

                                float scaleX, scaleY;

                                // scale the view so the video fills the box without distortion
                                // The other axis goes back to 1, as an earlier video (before an
                                // edit) may have scaled it.
                                scaleX = (videoWidth / videoHeight) / (boxWidth / boxHeight);
                                if (scaleX >= 1) {
                                    feedVideoView.setScaleX(scaleX);
                                    feedVideoView.setScaleY(1);
                                } else {
                                    scaleY = 1 / scaleX;
                                    feedVideoView.setScaleX(1);
                                    feedVideoView.setScaleY(scaleY);
                                }
                            }
                        });

                        feedVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                // Only the first rendered frame hides the play button and spinner;
                                // returning true marks that event handled, and other info events
                                // pass on.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    btnPlayVideo.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (feedItem.isPhotoFeed()) {
            feedTextView.setVisibility(View.GONE);
            feedImageView.setVisibility(View.VISIBLE);
            feedVideoView.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);

            commentView.setText(feedItem.comment);
            if (TextUtils.isEmpty(feedItem.comment)) {
                commentView.setVisibility(View.GONE);
            } else {
                commentView.setVisibility(View.VISIBLE);
            }

            // The remote image URL is preferred. With no local path either, new File(null) throws
            // a NullPointerException, which is caught, and no image is loaded.
            if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                this.displayPhotoFromUri(feedItem.imageUrl);
            } else {
                File file = null;
                try {
                    file = new File(feedItem.localImage);
                    this.displayPhotoFromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            feedTextView.setVisibility(View.VISIBLE);
            feedImageView.setVisibility(View.GONE);
            feedVideoView.setVisibility(View.GONE);
            btnMute.setVisibility(View.GONE);

            feedTextView.setText(feedItem.comment);
            commentView.setText("");
            commentView.setVisibility(View.GONE);

            // A colour without "#" is prefixed and written back to feedItem, e.g. "ff0000" becomes
            // "#ff0000"; coloured posts get white text, uncoloured ones grey background with black
            // text.
            if (!TextUtils.isEmpty(feedItem.hexColor)) {
                if (!feedItem.hexColor.contains("#")) {
                    feedItem.hexColor = "#" + feedItem.hexColor;
                }
                int backgroundColor = Color.parseColor(feedItem.hexColor);
                feedTextView.setBackgroundColor(backgroundColor);
                feedTextView.setTextColor(getResources().getColor(R.color.white));
            } else {
                feedTextView.setBackgroundColor(getResources().getColor(R.color.lightGrayBg));
                feedTextView.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Both photo loaders crop to fill the image view and show the logo while loading.
     */
    private void displayPhotoFromFile(File file) {
        Glide.with(this)
                .load(file) .placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    private void displayPhotoFromUri(String url) {
        Glide.with(this)
                .load(url).placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    /**
     * Called from network callbacks that may run off the UI thread, so the adapter update is
     * posted to it.
     */
    private void displayList() {
        // Nothing to show once the screen has been left, e.g. when a sent comment is saved late.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCommentAdapter.setItems(lsComment);
                mCommentAdapter.notifyDataSetChanged();

                commentCountTextView.setText("" + feedItem.numComment);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Position 1 is the first comment, because the header is position 0; the
                        // scroll runs 300 ms after the adapter update.
                        detailsListView.smoothScrollToPosition(1);
                    }
                }, 300);
            }
        });
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_feed_details;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delay 0 makes the first reload run at once on resume, then every 5000 ms on the Timer's
        // own thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshComments();
            }
        }, 0, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The possibly changed post (likes, comment count, mute state) goes back to the shared
        // FeedViewModel each time the screen pauses.
        FeedViewModel.getInstance().updateFeed(feedItem);
    }

    /**
     * Moves the reload from the Timer thread to the AsyncTask executor, without a loading dialog.
     */
    private void refreshComments() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                loadComments(false);
            }
        });
    }

    /**
     * The isResumed guard makes calls before onResume do nothing; that includes the call in
     * onViewCreated for a parcelled post, so the first timer tick does the initial load.
     */
    private void loadComments(boolean isShowDialog) {
        if (feedItem != null && isResumed()) {
            if (isShowDialog) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                    }
                });
            }

            FeedFirestoreUtils.loadComments(feedItem, new DataLoadListener<FeedComment, Boolean>() {
                @Override
                public void onLoadSuccess(List<FeedComment> results) {
                    // The load can end after the screen was left; then nothing is shown.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });

                    // The fetched list replaces the old one, so comments added locally survive
                    // only through latestComment below.
                    lsComment = results;

                    // The just-saved comment is matched by id and put back when a reload does not
                    // yet include it.
                    if (latestComment != null) {
                        boolean exists = false;
                        for (FeedComment comment: lsComment) {
                            if (latestComment.id.equals(comment.id)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            lsComment.add(0, latestComment);
                        }
                    }

                    // Sorts by createdAt descending, newest first, so the newest comment sits
                    // right under the header.
                    Collections.sort(lsComment, new Comparator<FeedComment>() {
                        @Override
                        public int compare(FeedComment o1, FeedComment o2) {
                            return o2.createdAt.compareTo(o1.createdAt);
                        }
                    });

                    // The count follows the merged list, e.g. 4 fetched comments plus a missing
                    // latestComment gives 5; this count is then saved on the post.
                    feedItem.numComment = lsComment.size();
                    FeedFirestoreUtils.updateCommentCount(feedItem);
                    displayList();
                }

                @Override
                public void onLoadFailure(Boolean error) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * The three dots in the header open the action menu.
     */
    private final View.OnClickListener kMoreBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMoreDialog();
        }
    };


    private View.OnClickListener kSendBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendComment();
        }
    };

    private View.OnClickListener kLikeBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleLike();
        }
    };

    private View.OnClickListener kCommentBtnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Builds the action menu from the post. Share is offered only for photo and video posts. The
     * post's owner gets edit and delete; anyone else gets save and report. Example: the owner's
     * text post shows edit and delete only.
     */
    protected void showMoreDialog() {
        List<String> lsNames = new ArrayList<>();
        if (this.feedItem == null) return;

        if (this.feedItem.isPhotoFeed() || this.feedItem.isVideoFeed()) {
            lsNames.add(getString(R.string.share_post));
        }

        if (this.feedItem.uid.equals(UserPreferences.getInstance().getUuid())) {
            lsNames.add(getString(R.string.edit_post));
            lsNames.add(getString(R.string.delete_post));
        } else {
            lsNames.add(getString(R.string.save_post));
            lsNames.add(getString(R.string.report_post));
        }

        AlertDialog.Builder actionDialog = new AlertDialog.Builder(getActivity());
        actionDialog.setTitle("Action");
        // The labels are copied into an array so that the clicked index maps straight to its
        // label.
        String[] actionDialogItems = new String[lsNames.size()];
        for (int i = 0; i < lsNames.size(); i++) {
            actionDialogItems[i] = lsNames.get(i);
        }
        actionDialog.setItems(actionDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedAction = actionDialogItems[which];
                        optionSelected(selectedAction);
                    }
                });

        actionDialog.show();
    }

    /**
     * Actions are matched by their localized label text, so the strings must equal those added in
     * showMoreDialog.
     */
    private void optionSelected(String action) {
        if (action.equals(getString(R.string.share_post))) {

        } else if (action.equals(getString(R.string.edit_post))) {
            // The edited post comes back through onActivityResult under FEED_ITEM_UPDATED.
            Intent intent = new Intent(getActivity(), NewFeedActivity.class);
            intent.putExtra("com.branoza.BranoZaOneAndroid.activity.NewFeedActivity.FEED", feedItem);
            startActivityForResult(intent, FEED_ITEM_UPDATED);
        } else if (action.equals(getString(R.string.delete_post))) {
            showLoadingDialog();
            // On success the post is also removed from the shared FeedViewModel and the host
            // activity closes.
            FeedFirestoreUtils.deleteFeedItem(feedItem, new CompletedLoadListener<Boolean, Boolean>() {
                @Override
                public void onLoadSuccess(Boolean result) {
                    dismissLoadingDialog();
                    FeedViewModel.getInstance().deleteFeed(feedItem);
                    dismissActivity();
                }

                @Override
                public void onLoadFailed(Boolean error) {
                    dismissLoadingDialog();
                    toastMessage("Failed to operate this action, please try later");
                }
            });
        } else if (action.equals(getString(R.string.save_post))) {
            showLoadingDialog();
            FeedSavedFirestoreUtils.savePost(feedItem, new CompletedLoadListener<String, Boolean>() {
                @Override
                public void onLoadSuccess(String result) {
                    dismissLoadingDialog();
                    toastMessage("Saved a post successfully");
                }

                @Override
                public void onLoadFailed(Boolean error) {
                    dismissLoadingDialog();
                    toastMessage("Failed to operate this action, please try later");
                }
            });
        } else if (action.equals(getString(R.string.report_post))) {

        }
    }

    /**
     * Closes the host activity, not just this fragment; it does nothing once detached.
     */
    private void dismissActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the edit screen replaces feedItem and redraws the header; the
        // comment list is not reloaded here.
        if (requestCode == FEED_ITEM_UPDATED) {
            if (resultCode == Activity.RESULT_OK) {
                feedItem = data.getParcelableExtra("result");
                displayFeed();
            }
        }
    }

    /**
     * Changes the local like list and the view first, then writes the whole list with updateLikes.
     * A like adds the current user's uuid, creating the list when null, and shows the overlay; an
     * unlike removes the uuid.
     */
    private void toggleLike() {
        if (feedItem.isLiked()) {
            feedItem.likes.remove(UserPreferences.getInstance().getUuid());

            updateLikeView();
        } else {
            if (feedItem.likes == null) {
                feedItem.likes = new ArrayList<>();
            }

            feedItem.likes.add(UserPreferences.getInstance().getUuid());

            updateLikeView();

            ivFeedListView.setVisibility(View.VISIBLE);
            // Shows the overlay for one second. Hiding is posted to this (UI) thread, so it needs
            // neither a timer thread nor the activity, which may be gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivFeedListView.setVisibility(View.GONE);
                }
            }, 1000);

        }

        FeedFirestoreUtils.updateLikes(feedItem);
    }

    /**
     * The count shown is the size of the like list, so it follows every local toggle at once.
     */
    private void updateLikeView() {
        fistImgView.setImageResource(feedItem.isLiked() ? R.drawable.fist_fill : R.drawable.fist);
        fistCountTextView.setText("" + feedItem.likes.size());
    }

    /**
     * Sends the trimmed text, e.g. "  hi " is saved as "hi"; empty results and a missing post are
     * ignored.
     */
    private void sendComment() {
        if (feedItem == null) return;

        Editable text = etComment.getText();
        if (text == null) return;
        String comment = text.toString().trim();

        if (comment.length() > 0) {
            // The comment is added to the list only after the save succeeds. The box below is
            // cleared at once, and a failed save puts the comment back in it.
            final FeedComment feedComment = new FeedComment(UserPreferences.getInstance().getFullName(), comment);

            showLoadingDialog();

            FeedFirestoreUtils.saveComment(feedItem, feedComment, new CompletedLoadListener<String, Boolean>() {
                @Override
                public void onLoadSuccess(String result) {
                    dismissLoadingDialog();

                    // The id returned by the save is stored, so later reloads can find this
                    // comment by id.
                    feedComment.id = result;
                    feedItem.numComment += 1;
                    lsComment.add(0, feedComment);

                    // Remembered so that the next timer reload keeps this comment even when its
                    // results lag behind the save.
                    latestComment = feedComment;

                    // Both the count and the last comment are written back to the post after the
                    // comment itself is saved.
                    FeedFirestoreUtils.updateCommentCount(feedItem);
                    feedItem.lastComment = feedComment;
                    FeedFirestoreUtils.updateLastComment(feedItem);

                    displayList();
                }

                @Override
                public void onLoadFailed(Boolean error) {
                    dismissLoadingDialog();
                    toastMessage("Failed to operate this action, please try later");
                    // The trimmed text goes back into the box, which was cleared when the save
                    // started.
                    etComment.setText(comment);
                }
            });

            // reset comment box
            resetCommentBox();
        }
    }

    private void resetCommentBox() {
        etComment.setText("");
    }

    private void updateCommentBox() {

    }
}
