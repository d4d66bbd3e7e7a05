/*
 * Renders one feed post in a list and handles its interactions. displayFeedItem binds a FeedItem,
 * choosing a video, photo or text presentation, and fills in the avatar, time, like and comment
 * counts and the latest comment. Every bind resets the visibilities, listeners and the two video
 * flags, so a cell reused for another item keeps nothing from the last one. playVideo and
 * pauseVideo let the list start and stop playback, and the media listeners hide the thumbnail and
 * spinner once frames render. Like taps change the item's likes list in place and send it through
 * FeedFirestoreUtils. The more button opens an action dialog whose choices go to the listener
 * given at bind time.
 */
package com.branoza.BranoZaOneAndroid.view.cellview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.adapter.FeedListAdapter;
import com.branoza.BranoZaOneAndroid.model.FeedComment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;
import com.branoza.BranoZaOneAndroid.utils.TimeAgo;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedFirestoreUtils;
import com.branoza.BranoZaOneAndroid.view.ui.Player;
import com.branoza.BranoZaOneAndroid.view.ui.RoundedImageView;
import com.branoza.BranoZaOneAndroid.view.ui.TextView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class FeedListCellView extends LinearLayout {

    private Context mContext;
    /**
     * The item from the latest bind; showMoreDialog and optionSelected read it, so they act on
     * whatever the cell shows now.
     */
    private FeedItem feedItem;

    private ImageView feedImageView;
    private RoundedImageView ivUser;
    private ImageView ivFeedListView;
    private TextView tvName, timeTextView, tvComment, fistCountTextView, commentCountTextView, tvCommentName, tvCommentMessage;
    private TextView feedTextView, workoutTextView, seeMoreBtn;
    private TextView workoutDetailsView;
    private RelativeLayout btnMore;


    private ImageView workoutImageView;
    private CardView workoutCardView;
    private LinearLayout fistButtonView;
    private ImageView fistImgView;
    private LinearLayout commentButtonView;

    private Player feedVideoView;
    private ImageView btnMute, ivCommentUser;

    private LinearLayout commentLayer;

    private ImageView btnPlayVideo;
    private ProgressBar progressBar;
    /**
     * True from onPlay until pauseVideo; onPrepared reads it to start a video whose play was
     * requested before preparation finished.
     */
    private boolean isVideoPlaying;
    /**
     * Set when the first frame of the current bind's video renders; after that, pausing leaves the
     * video frame visible instead of restoring the thumbnail.
     */
    private boolean isVideoPlayed = false;



    /**
     * Replaced on every bind; the dialog choices are routed to it.
     */
    private FeedListAdapter.Listener mListener;

    public FeedListCellView(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }

    /**
     * Skips cells whose video view is hidden (photo and text posts) and cells already playing, so
     * repeated calls from the list don't restart playback.
     */
    public void playVideo() {
        if (feedVideoView.getVisibility() == VISIBLE && !isVideoPlaying) {
            onPlay();
        }
    }

    /**
     * The spinner shows only while no frame has rendered yet; the info listener hides it at the
     * first frame, and once isVideoPlayed is set a resume shows no spinner.
     */
    private void onPlay() {
        feedVideoView.start();
        isVideoPlaying = true;
        btnPlayVideo.setVisibility(View.GONE);
        feedImageView.setVisibility(View.GONE);
        if (!isVideoPlayed)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on a visible, playing video. Before any frame has rendered, the thumbnail comes
     * back and the spinner goes away, so the cell shows the still image rather than an empty
     * surface. After rendering, the paused frame stays on screen.
     */
    public void pauseVideo() {
        if (feedVideoView.getVisibility() == VISIBLE && isVideoPlaying) {
            feedVideoView.pause();
            isVideoPlaying = false;
            btnPlayVideo.setVisibility(View.VISIBLE);

            if (!isVideoPlayed) {
                feedImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the item and the listener. Text, counts and click listeners are set immediately; the
     * avatar, thumbnail and video fill in asynchronously. Each branch below sets the visibility of
     * the post, thumbnail, video and mute views itself, because the cell may have shown a
     * different post type before.
     */
    public void displayFeedItem(final FeedItem feedItem, final FeedListAdapter.Listener listener) {

        this.feedItem = feedItem;

        mListener = listener;

        // The avatar cached on the item shows at once. The network load below replaces it, unless
        // the cell has been bound to another item meanwhile, and stores the result on the item for
        // the next bind.
        if (feedItem.userBitmap != null) {
            ivUser.setImageBitmap(feedItem.userBitmap);
        } else {
            ivUser.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account_circle));
        }

        // The tag marks which item the avatar load belongs to; the callbacks compare it by
        // identity.
        ivUser.setTag(feedItem);
        ImageUtils.loadImage(mContext, UserPreferences.getInstance().getBaseImageUrl() + feedItem.uid + ".jpg", new CompletedLoadListener<Bitmap, Boolean>() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (ivUser.getTag() == feedItem) {
                    ivUser.setImageBitmap(bitmap);
                }
                // The bitmap is cached on the item even when the cell has moved on, so the next
                // bind of that item shows it at once.
                feedItem.userBitmap = bitmap;
            }

            @Override
            public void onLoadFailed(Boolean o) {
                if (ivUser.getTag() == feedItem) {
                    ivUser.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account_circle));
                }
            }
        });

        TimeAgo timeAgo = new TimeAgo(mContext);
        String dateStr = "";
        tvName.setText(feedItem.fullName);

        // isToday picks relative text for today's posts and a "MMM d, yyyy" date for older ones.
        if (CommonUtils.isToday(feedItem.createdAt)) {
            dateStr = timeAgo.timeAgo(feedItem.createdAt);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
            dateStr = format.format(feedItem.createdAt);
        }

        timeTextView.setText(dateStr);
        // Concatenating with "" turns the count into a string for setText; an int would be taken
        // as a string resource id.
        commentCountTextView.setText("" + feedItem.numComment);
        // isLiked picks the filled fist icon; toggleLike and updateLikeView keep this icon and the
        // count below in step after a tap.
        fistImgView.setImageResource(feedItem.isLiked() ? R.drawable.fist_fill : R.drawable.fist);

        fistCountTextView.setText("" + feedItem.likes.size());

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });

        // Both flags start false for the new item, so playback, the spinner and the thumbnail
        // behave as for a fresh video.
        isVideoPlaying = false;
        isVideoPlayed = false;

        // Only the latest comment is shown inline, and the whole block hides when the item has
        // none.
        if (feedItem.lastComment != null) {
            commentLayer.setVisibility(View.VISIBLE);
            displayComment(feedItem.lastComment);
        } else {
            commentLayer.setVisibility(View.GONE);
        }

        // "See more" appears only with two or more comments, since a single one is already shown
        // inline.
        seeMoreBtn.setVisibility(feedItem.numComment > 1 ? View.VISIBLE : View.GONE);

        btnPlayVideo.setVisibility(feedItem.isVideoFeed() ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);

        // For video the thumbnail sits visible over the video view until the first frame renders
        // or onPlay hides it.
        if (feedItem.isVideoFeed()) {

            btnMute.setVisibility(View.VISIBLE);
            feedTextView.setVisibility(View.GONE);
            feedImageView.setVisibility(View.VISIBLE);
            feedVideoView.setVisibility(View.VISIBLE);

            tvComment.setText(feedItem.comment);
            tvComment.setText(feedItem.comment);

            if (TextUtils.isEmpty(feedItem.comment)) {
                tvComment.setVisibility(View.GONE);
            } else {
                tvComment.setVisibility(View.VISIBLE);
            }

            btnPlayVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPlay();
                }
            });

            // The mute state lives on the item, so it survives rebinding; onPrepared applies it
            // again to each newly prepared player.
            btnMute.setOnClickListener(new OnClickListener() {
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

            // An exception while setting up the thumbnail or the video is printed, and the bind
            // goes on, so the like listener below is still set.
            try {

                // A remote image URL wins; otherwise the thumbnail comes from the local file path,
                // and with neither Glide shows its placeholder. The video source below uses the
                // same order.
                if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                    displayPhotoFromUri(feedItem.imageUrl);
                } else {
                    File f = TextUtils.isEmpty(feedItem.localImage) ? null : new File(feedItem.localImage);
                    displayPhotoFromFile(f);
                }

                MediaController mc = new MediaController(mContext);
                mc.setAnchorView(feedVideoView);

                Uri video;
                if (!TextUtils.isEmpty(feedItem.videoUrl)) {
                    video = Uri.parse(feedItem.videoUrl);
                } else {
                    video = Uri.parse(feedItem.localVideoUrl);
                }

                // Setting the URI starts asynchronous preparation; the listeners below react when
                // preparation ends and when rendering begins.
                feedVideoView.setVideoURI(video);

                feedVideoView.requestFocus();
                feedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starts only if onPlay already ran for this bind; otherwise the video
                        // stays prepared and waits for playVideo or the play button.
                        if (isVideoPlaying) {
                            feedVideoView.start();

                        }

                        feedVideoView.setMediaPlayer(mp);


                        if (feedItem.isUnmuted) {
                            feedVideoView.unmute();
                            btnMute.setImageResource(R.drawable.unmute);
                        } else {
                            feedVideoView.mute();
                            btnMute.setImageResource(R.drawable.mute);
                        }

                        // Looping makes the video play continuously until paused, with no
                        // completion state to handle.
                        mp.setLooping(true);

                        // scale texture view in order to keep
                        // aspect ratio and to fill view bounds
                        // (if scaling is required)
                        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                        float screenProportion = (float) feedVideoView.getWidth() / (float) feedVideoView.getHeight();
                        float scale = videoProportion / screenProportion;
                        // Example: a 16:9 video (1.78) in a square view (1.0) gives scale 1.78, so
                        // the view is widened 1.78 times. A 9:16 video (0.5625) gives 0.5625, so
                        // the view is stretched 1/0.5625 ≈ 1.78 times vertically. In both cases
                        // one axis overfills and the video keeps its proportions.
                        // The other axis goes back to 1, as the cell may have scaled it for an
                        // earlier video.
                        if (scale >= 1.0f) {
                            feedVideoView.setScaleX(scale);
                            feedVideoView.setScaleY(1.0f);
                        } else {
                            feedVideoView.setScaleX(1.0f);
                            feedVideoView.setScaleY(1.0f / scale);
                        }

                        // refresh after scaling
                        feedVideoView.invalidate();
                    }
                });

                feedVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The first rendered frame is the point where the video can replace the
                        // thumbnail, so all three overlays hide and isVideoPlayed is set;
                        // returning true marks the event handled and other events return false.
                        if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            btnPlayVideo.setVisibility(GONE);
                            progressBar.setVisibility(View.GONE);
                            feedImageView.setVisibility(View.GONE);
                            isVideoPlayed = true;
                            return true;
                        }
                        return false;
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

            tvComment.setText(feedItem.comment);

            if (TextUtils.isEmpty(feedItem.comment)) {
                tvComment.setVisibility(View.GONE);
            } else {
                tvComment.setVisibility(View.VISIBLE);
            }


            if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                displayPhotoFromUri(feedItem.imageUrl);
            } else {
                // When localImage is null, new File throws NullPointerException; the catch prints
                // it and the bind continues without a new image request.
                try {
                    File f = new File(feedItem.localImage);
                    displayPhotoFromFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            // Text posts show the comment itself as the main content in feedTextView, so the
            // caption view is cleared and hidden.
            feedTextView.setVisibility(View.VISIBLE);
            feedImageView.setVisibility(View.GONE);
            feedVideoView.setVisibility(View.GONE);

            btnMute.setVisibility(View.GONE);

            feedTextView.setText(feedItem.comment);

            tvComment.setText("");
            tvComment.setVisibility(View.GONE);

            // A missing "#" is prefixed and written back to the item, e.g. "FF5722" becomes
            // "#FF5722", so later binds skip this step. Color.parseColor accepts forms such as
            // #RRGGBB and #AARRGGBB and throws IllegalArgumentException for others. A value
            // already holding "#" anywhere is passed through as it is.
            if (!TextUtils.isEmpty(feedItem.hexColor)) {

                if (!feedItem.hexColor.contains("#")) {
                    feedItem.hexColor = "#" + feedItem.hexColor;
                }
                int color = Color.parseColor(feedItem.hexColor);
                feedTextView.setBackgroundColor(color);
                feedTextView.setTextColor(mContext.getResources().getColor(R.color.white));

            } else {
                feedTextView.setBackgroundColor(mContext.getResources().getColor(R.color.lightGrayBg));
                feedTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        // The like listener is set for every post type and closes over this bind's item.
        fistButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(feedItem);
            }
        });

    }

    /**
     * Fills the inline latest-comment block: the name and text are set at once, and the avatar
     * arrives through the load callback.
     */
    private void displayComment(FeedComment comment){

        // The placeholder shows until the author's image loads; a load for a comment the cell no
        // longer shows is dropped.
        ivCommentUser.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account_circle));
        ivCommentUser.setTag(comment);
        ImageUtils.loadImage(mContext, UserPreferences.getInstance().getBaseImageUrl() + comment.uid + ".jpg", new CompletedLoadListener<Bitmap, Boolean>() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (ivCommentUser.getTag() == comment) {
                    ivCommentUser.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Boolean o) {
                if (ivCommentUser.getTag() == comment) {
                    ivCommentUser.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account_circle));
                }
            }
        });

        tvCommentName.setText(comment.userName);
        tvCommentMessage.setText(comment.comment);

    }

    /**
     * Changes the shared FeedItem in place, adding or removing the current user's uuid, so later
     * binds of the same item show the new state. The overlay flashes for one second only on a
     * like, not on an unlike. The item is sent to FeedFirestoreUtils.updateLikes in both cases.
     */
    private void toggleLike(final FeedItem item) {
        if (item.isLiked()) {
            item.likes.remove(UserPreferences.getInstance().getUuid());
            updateLikeView(item);

        } else {
            // A missing list is created before the first like is added.
            if (item.likes == null) {
                item.likes = new ArrayList<String>();
            }
            item.likes.add(UserPreferences.getInstance().getUuid());
            updateLikeView(item);

            ivFeedListView.setVisibility(VISIBLE);

            // The hide is posted to this view's (UI) thread, so no timer thread is left behind.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivFeedListView.setVisibility(GONE);
                }
            }, 1000);

        }

        FeedFirestoreUtils.updateLikes(item);
    }

    /**
     * The icon and count are read back from the item, so they match the list just changed.
     */
    private void updateLikeView(final FeedItem item) {
        fistImgView.setImageResource(item.isLiked() ? R.drawable.fist_fill : R.drawable.fist);
        fistCountTextView.setText("" + item.likes.size());
    }

    /**
     * Glide ties the request to this view's host lifecycle and, with centerCrop, fills
     * feedImageView and crops the overflow. A null file leaves the logo placeholder showing.
     */
    private void displayPhotoFromFile(File imgFile) {
        Glide
                .with(this)
                .load(imgFile)
                .placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    /**
     * Same request as for a file, loaded from the remote URL.
     */
    private void displayPhotoFromUri(String url) {
        Glide
                .with(this)
                .load(url)
                .placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    /**
     * The menu is built for the bound item. Photo and video posts get Share first. The post's
     * author gets Edit and Delete, anyone else Save and Report, so the dialog holds two or three
     * entries. With no item bound yet, the method returns before showing anything.
     */
    protected void showMoreDialog() {

        List<String> dialogMenu = new ArrayList<>();

        if (feedItem == null) {
            return;
        }

        if (feedItem.isPhotoFeed() || feedItem.isVideoFeed()) {
            dialogMenu.add(getContext().getString(R.string.share_post));
        }

        if (feedItem.uid.equals(UserPreferences.getInstance().getUuid())) {
            dialogMenu.add(getContext().getString(R.string.edit_post));
            dialogMenu.add(getContext().getString(R.string.delete_post));
        } else {
            dialogMenu.add(getContext().getString(R.string.save_post));
            dialogMenu.add(getContext().getString(R.string.report_post));
        }


        AlertDialog.Builder actionDialog = new AlertDialog.Builder(mContext);
        actionDialog.setTitle("Action");
        // The labels are copied into a final array because setItems takes an array, and the click
        // callback uses it to map the tapped index back to its label.
        final String[] actionDialogItems = new String[dialogMenu.size()];
        for (int i = 0; i < dialogMenu.size(); i++) {
            actionDialogItems[i] = dialogMenu.get(i);
        }
        actionDialog.setItems(actionDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectItem = actionDialogItems[which];
                        optionSelected(selectItem);
                    }
                });
        actionDialog.show();

    }

    /**
     * Matches the tapped label against the same localized strings used to build the menu and calls
     * the matching listener method; a label matching none does nothing.
     */
    private void optionSelected(String item) {
        if (item.equals(getContext().getString(R.string.share_post))) {

            mListener.onShareClicked(feedItem);
        } else if (item.equals(getContext().getString(R.string.edit_post))) {
            mListener.onEditClicked(feedItem);
        } else if (item.equals(getContext().getString(R.string.delete_post))) {
            mListener.onDeleteClicked(feedItem);
        } else if (item.equals(getContext().getString(R.string.save_post))) {
            mListener.onSaveClicked(feedItem);
        } else if (item.equals(getContext().getString(R.string.report_post))) {
            mListener.onReportClicked(feedItem);
        }
    }

    /**
     * Inflates the post layout into this cell, clears the padding and looks up every view once;
     * the binding methods reuse these references on each bind.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.list_item_feed, this);
        setPadding(0, 0, 0, 0);

        ivFeedListView = findViewById(R.id.ivFeedListView);
        ivUser = findViewById(R.id.userRoundImageView);
        tvName = findViewById(R.id.nameTextView);
        timeTextView = findViewById(R.id.timeTextView);
        tvComment = findViewById(R.id.commentView);
        btnMore = findViewById(R.id.dotView);
        feedTextView = findViewById(R.id.feedTextView);
        workoutTextView = findViewById(R.id.workoutTextView);
        workoutDetailsView = findViewById(R.id.workoutDetailsView);
        fistCountTextView = findViewById(R.id.fistCountTextView);
        feedImageView = findViewById(R.id.feedImageView);
        workoutImageView = findViewById(R.id.workoutImageView);
        feedVideoView = findViewById(R.id.feedVideoView);
        workoutCardView = findViewById(R.id.workoutCardView);
        fistButtonView = findViewById(R.id.fistButtonView);
        fistImgView = findViewById(R.id.fistImgView);
        commentButtonView = findViewById(R.id.commentButtonView);
        commentCountTextView = findViewById(R.id.commentCountTextView);
        btnMute = findViewById(R.id.btnMute);
        ivCommentUser = findViewById(R.id.ivCommentUser);
        commentLayer = findViewById(R.id.commentLayer);
        tvCommentName = findViewById(R.id.tvCommentName);
        tvCommentMessage = findViewById(R.id.tvCommentMessage);
        seeMoreBtn = findViewById(R.id.seeMoreBtn);

        btnPlayVideo = findViewById(R.id.btnPlayVideo);
        progressBar = findViewById(R.id.progressBar);

    }
}
