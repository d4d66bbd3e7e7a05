/*
 * Binds a list of FeedItem posts into RecyclerView rows. Each row shows the author avatar, name
 * and post time, like and comment counts, and the latest comment, plus a body chosen by post kind:
 * video, photo, or coloured text. setFeedItemList and setCenterIndex both rebind every row, and
 * the row at centerIndex is the one marked to start its video on its own. A row tap and the
 * options in the more dialog are passed to the Listener. A like tap changes the current user's uid
 * in item.likes locally, then calls FeedFirestoreUtils.updateLikes. The cached avatar and the
 * playing, played and unmuted flags live on each FeedItem, so the click and media callbacks read
 * and write them after binding has returned.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.BranoZaOneAndroid.R;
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

public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount is 0 before the first setFeedItemList call.
     */
    private List<FeedItem> mItems;
    private int selectedPosition = -1;
    /**
     * Position of the row whose video starts as soon as it is prepared. The default 0 is the first
     * row.
     */
    private int centerIndex = 0;
    private Listener mListener;
    private Context context;

    public FeedListAdapter(Context context, Listener mListener) {
        mItems = new ArrayList<>();
        this.mListener = mListener;
        this.context = context;
    }

    /**
     * Stores the given list itself, not a copy, and rebinds every row.
     */
    public void setFeedItemList(List<FeedItem> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound, so each recomputes isVideoPlaying against the new index.
     */
    public void setCenterIndex(int centerIndex) {
        this.centerIndex = centerIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_feed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) baseHolder;
            // Throws if position is out of range, so mItems must not shrink without a notify call.
            FeedItem feedItem = mItems.get(position);
            // A bitmap cached from an earlier bind shows at once, and otherwise the placeholder
            // does. The load below still runs in both cases.
            if (feedItem.userBitmap != null) {
                holder.ivUser.setImageBitmap(feedItem.userBitmap);
            } else {
                holder.ivUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle));
            }
            // The avatar URL is the base image URL plus uid plus ".jpg"; uid "u1" gives base +
            // "u1.jpg". The callback caches on this item, and writes to this holder only while the
            // holder's tag says it still shows the item (a recycled holder may show another by then).
            holder.ivUser.setTag(feedItem);
            ImageUtils.loadImage(context,
                    UserPreferences.getInstance().getBaseImageUrl() + feedItem.uid + ".jpg",
                    new CompletedLoadListener<Bitmap, Boolean>() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap) {
                            if (holder.ivUser.getTag() == feedItem) {
                                holder.ivUser.setImageBitmap(bitmap);
                            }
                            feedItem.userBitmap = bitmap;
                        }

                        @Override
                        public void onLoadFailed(Boolean errorMsg) {
                            if (holder.ivUser.getTag() == feedItem) {
                                holder.ivUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle));
                            }
                        }
                    });
            // A new TimeAgo is built on every bind.
            TimeAgo timeAgo = new TimeAgo(context);
            holder.tvName.setText(feedItem.fullName);
            String timeStr;
            // Posts from today show TimeAgo's relative text. Older posts show month abbreviation,
            // day and four-digit year in the default locale.
            if (CommonUtils.isToday(feedItem.createdAt)) {
                timeStr = timeAgo.timeAgo(feedItem.createdAt);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                timeStr = sdf.format(feedItem.createdAt);
            }

            holder.timeTextView.setText(timeStr);
            // Adding "" turns the count into text; setText with a bare int would be read as a
            // string resource id.
            holder.commentCountTextView.setText(feedItem.numComment + "");
            holder.fistImgView.setImageResource(feedItem.isLiked() ? R.drawable.fist_fill : R.drawable.fist);
            // The count is the number of uids in likes, so a post liked by 3 users shows "3".
            holder.fistCountTextView.setText(feedItem.likes.size() + "");
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreDialog(feedItem);
                }
            });
            // This resets the shared item on each bind. Only the centerIndex row is marked to
            // play, and isVideoPlayed is cleared, so the spinner shows again until the first frame
            // renders.
            feedItem.isVideoPlaying = position == this.centerIndex;
            feedItem.isVideoPlayed = false;

            if (feedItem.lastComment != null) {
                holder.commentLayer.setVisibility(View.VISIBLE);
                displayComment(feedItem.lastComment, holder);
            } else {
                holder.commentLayer.setVisibility(View.GONE);
            }
            // Shown only when there is more than one comment. For example, numComment 2 shows it,
            // while 1 hides it because the one comment is already displayed.
            holder.seeMoreBtn.setVisibility(feedItem.numComment > 1 ? View.VISIBLE : View.GONE);
            holder.btnPlayVideo.setVisibility(feedItem.isVideoFeed() ? View.VISIBLE : View.GONE);
            // The spinner starts hidden and is switched on below only while a video is waiting to
            // render.
            holder.progressBar.setVisibility(View.GONE);
            if (feedItem.isVideoFeed()) {
                holder.btnMute.setVisibility(View.VISIBLE);
                holder.feedTextView.setVisibility(View.GONE);
                holder.feedImageView.setVisibility(View.VISIBLE);
                holder.feedVideoView.setVisibility(View.VISIBLE);
                holder.tvComment.setText(feedItem.comment);
                holder.tvComment.setText(feedItem.comment);
                if (TextUtils.isEmpty(feedItem.comment)) {
                    holder.tvComment.setVisibility(View.GONE);
                } else {
                    holder.tvComment.setVisibility(View.VISIBLE);
                }
                // A manual play starts the video, marks the item as playing and hides the poster.
                // The spinner appears only if no frame has rendered yet in this bind.
                holder.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.feedVideoView.start();
                        feedItem.isVideoPlaying = true;
                        holder.btnPlayVideo.setVisibility(View.GONE);
                        holder.feedImageView.setVisibility(View.GONE);
                        if (!feedItem.isVideoPlayed) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                holder.btnMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The mute state is kept on the item so onPrepared can apply it again
                        // after the row is rebound.
                        feedItem.isUnmuted = !feedItem.isUnmuted;
                        if (feedItem.isUnmuted) {
                            holder.feedVideoView.unmute();
                            holder.btnMute.setImageResource(R.drawable.unmute);
                        } else {
                            holder.feedVideoView.mute();
                            holder.btnMute.setImageResource(R.drawable.mute);
                        }
                    }
                });
                // Any exception here is printed, and the rest of the video setup is skipped. This
                // includes a null localVideoUrl given to Uri.parse.
                try {
                    // imageUrl is the poster when present. Otherwise the poster comes from
                    // localImage, and with neither Glide shows its placeholder; the same rule
                    // picks videoUrl over localVideoUrl.
                    if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                        displayPhotoFromUri(feedItem.imageUrl, holder.feedImageView);
                    } else {
                        File file = TextUtils.isEmpty(feedItem.localImage) ? null : new File(feedItem.localImage);
                        displayPhotoFromFile(file, holder.feedImageView);
                    }
                    MediaController mediaController = new MediaController(context);
                    mediaController.setAnchorView(holder.feedVideoView);
                    Uri video;
                    if (!TextUtils.isEmpty(feedItem.videoUrl)) {
                        video = Uri.parse(feedItem.videoUrl);
                    } else {
                        video = Uri.parse(feedItem.localVideoUrl);
                    }
                    // This is only reached after both poster branches have run without throwing.
                    holder.feedVideoView.setVideoURI(video);
                    holder.feedVideoView.requestFocus();
                    // For the autoplay row, the spinner takes the play button's place until
                    // rendering starts.
                    if (!feedItem.isVideoPlayed && feedItem.isVideoPlaying) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.btnPlayVideo.setVisibility(View.GONE);
                    }
                    holder.feedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback starts here only if the item is still marked playing,
                            // either by centerIndex or by a play tap before preparation finished.
                            if (feedItem.isVideoPlaying) {
                                holder.feedVideoView.start();
                            }
                            holder.feedVideoView.setMediaPlayer(mp);
                            if (feedItem.isUnmuted) {
                                holder.feedVideoView.unmute();
                                holder.btnMute.setImageResource(R.drawable.unmute);
                            } else {
                                holder.feedVideoView.mute();
                                holder.btnMute.setImageResource(R.drawable.mute);
                            }
                            holder.feedVideoView.invalidate();
                            holder.feedVideoView.requestLayout();
                            // The video loops, so the completed state is never reached and the row
                            // keeps playing while it stays bound.
                            mp.setLooping(true);
                            // Compare the video's aspect ratio with the view's to fill the view without distortion
                            float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                            float viewRatio = (float) holder.feedVideoView.getWidth() / (float) holder.feedVideoView.getHeight();
                            // A 1920x1080 video (ratio 1.78) in a 1080x1080 view (ratio 1.0) gives
                            // scale 1.78, so X is scaled by 1.78. A 720x1280 video (ratio 0.5625)
                            // in the same view gives scale 0.5625, so Y is scaled by 1/0.5625,
                            // about 1.78.
                            float scale = videoRatio / viewRatio;
                            // The other axis goes back to 1, as the holder may have scaled it for
                            // an earlier video.
                            if (scale >= 1.0f) {
                                holder.feedVideoView.setScaleX(scale);
                                holder.feedVideoView.setScaleY(1.0f);
                            } else {
                                holder.feedVideoView.setScaleX(1.0f);
                                holder.feedVideoView.setScaleY(1.0f / scale);
                            }

                        }
                    });
                    holder.feedVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // The first rendered frame hides the poster, spinner and play button.
                            // It also sets isVideoPlayed, so later play taps in this bind skip the
                            // spinner. Returning false leaves any other info event unhandled.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                holder.btnPlayVideo.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.feedImageView.setVisibility(View.GONE);
                                feedItem.isVideoPlayed = true;
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (feedItem.isPhotoFeed()) {
                // Photo posts hide the video and mute button; the play button was already hidden
                // above because this is not a video post.
                holder.feedTextView.setVisibility(View.GONE);
                holder.feedImageView.setVisibility(View.VISIBLE);
                holder.feedVideoView.setVisibility(View.GONE);
                holder.btnMute.setVisibility(View.GONE);
                holder.tvComment.setText(feedItem.comment);
                if (TextUtils.isEmpty(feedItem.comment)) {
                    holder.tvComment.setVisibility(View.GONE);
                } else {
                    holder.tvComment.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(feedItem.imageUrl)) {
                    displayPhotoFromUri(feedItem.imageUrl, holder.feedImageView);
                } else {
                    // A null localImage makes new File throw. That is printed, and no image load
                    // is made for this bind.
                    try {
                        File file = new File(feedItem.localImage);
                        displayPhotoFromFile(file, holder.feedImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else { // text post
                // Text posts show the comment itself as the body, so the caption under the media
                // is cleared and hidden.
                holder.feedTextView.setVisibility(View.VISIBLE);
                holder.feedImageView.setVisibility(View.GONE);
                holder.feedVideoView.setVisibility(View.GONE);
                holder.btnMute.setVisibility(View.GONE);
                holder.feedTextView.setText(feedItem.comment);
                holder.tvComment.setText("");
                holder.tvComment.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(feedItem.hexColor)) {
                    // A value stored without '#' gets it added, for example "ff5722" becomes
                    // "#ff5722". The item's field is changed too, so later binds skip this step.
                    // Color.parseColor reads #RRGGBB and #AARRGGBB.
                    if (!feedItem.hexColor.contains("#")) {
                        feedItem.hexColor = "#" + feedItem.hexColor;
                    }
                    int color = Color.parseColor(feedItem.hexColor);
                    holder.feedTextView.setBackgroundColor(color);
                    holder.feedTextView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    // With no colour, the body uses the light grey background and black text. Both
                    // colours are set on every bind, so a recycled row does not keep an earlier
                    // post's colours.
                    holder.feedTextView.setBackgroundColor(context.getResources().getColor(R.color.lightGrayBg));
                    holder.feedTextView.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
            holder.fistButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLike(feedItem, holder);
                }
            });
            holder.parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(feedItem);
                }
            });
        }
    }

    /**
     * Shows the last comment's author and text. The author avatar uses the same URL rule as the
     * post avatar but is not cached on the item. The placeholder shows until it loads, and a load
     * for a comment the recycled holder no longer shows is dropped.
     */
    private void displayComment(FeedComment comment, ViewHolder holder) {
        holder.ivCommentUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle));
        // The tag is compared by identity (==), so even an equal but different comment object
        // counts as a different comment.
        holder.ivCommentUser.setTag(comment);
        ImageUtils.loadImage(context,
                UserPreferences.getInstance().getBaseImageUrl() + comment.uid + ".jpg",
                new CompletedLoadListener<Bitmap, Boolean>() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        if (holder.ivCommentUser.getTag() == comment) {
                            holder.ivCommentUser.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Boolean errorMsg) {
                        if (holder.ivCommentUser.getTag() == comment) {
                            holder.ivCommentUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle));
                        }
                    }
                });
        holder.tvCommentName.setText(comment.userName);
        holder.tvCommentMessage.setText(comment.comment);
    }

    /**
     * Removes the current uid if the item is already liked. Otherwise it creates the list when it
     * is null, appends the uid and briefly shows the like overlay. The views are refreshed and the
     * local change is made before FeedFirestoreUtils.updateLikes is called, in both branches.
     */
    private void toggleLike(FeedItem item, ViewHolder holder) {
        if (item.isLiked()) {
            // List.remove with an object removes only the first occurrence of the uid.
            item.likes.remove(UserPreferences.getInstance().getUuid());
            updateLikeView(item, holder);
        } else {
            if (item.likes == null) {
                item.likes = new ArrayList<>();
            }
            // For example, a post with 3 likes goes to 4 here, and updateLikeView shows "4" along
            // with the filled icon.
            item.likes.add(UserPreferences.getInstance().getUuid());
            updateLikeView(item, holder);
            holder.ivFeedListView.setVisibility(View.VISIBLE);
            // The like overlay stays visible for 1000 ms; the hide is posted to this (UI) thread,
            // so no timer thread is left behind.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.ivFeedListView.setVisibility(View.GONE);
                }
            }, 1000);
        }
        FeedFirestoreUtils.updateLikes(item);
    }

    /**
     * Repeats the icon and count logic from binding, so a like tap shows at once without rebinding
     * the row.
     */
    private void updateLikeView(FeedItem item, ViewHolder holder) {
        holder.fistImgView.setImageResource(item.isLiked() ? R.drawable.fist_fill : R.drawable.fist);
        holder.fistCountTextView.setText(item.likes.size() + "");
    }

    /**
     * Glide.with(context) ties the load to that context's lifecycle. Loading into a view replaces
     * any earlier request on it, which keeps recycled rows from showing another post's image.
     */
    private void displayPhotoFromFile(File file, ImageView feedImageView) {
        Glide.with(context)
                .load(file)
                .placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    private void displayPhotoFromUri(String photoUri, ImageView feedImageView) {
        Glide.with(context)
                .load(photoUri)
                .placeholder(R.drawable.logo)
                .centerCrop()
                .into(feedImageView);
    }

    /**
     * Own text post: Edit, Delete. Someone else's video or photo: Share, Save, Report. Own photo:
     * Share, Save, Edit, Delete. A null item returns before any dialog is built.
     */
    protected void showMoreDialog(FeedItem feedItem) {
        List<String> items = new ArrayList<>();
        if (feedItem == null) {
            return;
        }
        if (feedItem.isPhotoFeed() || feedItem.isVideoFeed()) {
            items.add(context.getString(R.string.share_post));
            items.add(context.getString(R.string.save_post));
        }
        if (feedItem.uid.equals(UserPreferences.getInstance().getUuid())) {
            items.add(context.getString(R.string.edit_post));
            items.add(context.getString(R.string.delete_post));
        } else {
            items.add(context.getString(R.string.report_post));
        }

        AlertDialog.Builder actionDialog = new AlertDialog.Builder(context);
        actionDialog.setTitle("Action");
        // The labels are copied into an array because the dialog takes one, and the click handler
        // looks up the tapped label by index in this same array.
        String[] actionDialogItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            actionDialogItems[i] = items.get(i);
        }
        actionDialog.setItems(actionDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selItem = actionDialogItems[which];
                        optionSelected(selItem, feedItem);
                    }
                });
        actionDialog.show();
    }

    /**
     * The tapped label is mapped back to an action by comparing it against the same localized
     * strings in this order. A label matching none of them does nothing.
     */
    private void optionSelected(String selItem, FeedItem feedItem) {
        if (selItem.equals(context.getString(R.string.share_post))) {
            mListener.onShareClicked(feedItem);
        } else if (selItem.equals(context.getString(R.string.edit_post))) {
            mListener.onEditClicked(feedItem);
        } else if (selItem.equals(context.getString(R.string.delete_post))) {
            mListener.onDeleteClicked(feedItem);
        } else if (selItem.equals(context.getString(R.string.save_post))) {
            mListener.onSaveClicked(feedItem);
        } else if (selItem.equals(context.getString(R.string.report_post))) {
            mListener.onReportClicked(feedItem);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Ids are the positions themselves, so an item's id changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each row view once, when the holder is created. findViewById returns null for an id
     * missing from the inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Context mContext;
        public LinearLayout parentView;
        public ImageView ivFeedListView;
        public RoundedImageView ivUser;
        public TextView tvName;
        public TextView timeTextView;
        public TextView tvComment;
        public RelativeLayout btnMore;
        public TextView feedTextView;
        public TextView workoutTextView;
        public TextView workoutDetailsView;
        public TextView fistCountTextView;
        public ImageView feedImageView;
        public ImageView workoutImageView;
        public Player feedVideoView;
        public CardView workoutCardView;
        public LinearLayout fistButtonView;
        public ImageView fistImgView;
        public LinearLayout commentButtonView;
        public TextView commentCountTextView;
        public ImageView btnMute, ivCommentUser;
        public LinearLayout commentLayer;
        public TextView tvCommentName;
        public TextView tvCommentMessage;
        public TextView seeMoreBtn;
        public ImageView btnPlayVideo;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent);
            ivFeedListView = itemView.findViewById(R.id.ivFeedListView);
            ivUser = itemView.findViewById(R.id.userRoundImageView);
            tvName = itemView.findViewById(R.id.nameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            tvComment = itemView.findViewById(R.id.commentView);
            btnMore = itemView.findViewById(R.id.dotView);
            feedTextView = itemView.findViewById(R.id.feedTextView);
            workoutTextView = itemView.findViewById(R.id.workoutTextView);
            workoutDetailsView = itemView.findViewById(R.id.workoutDetailsView);
            fistCountTextView = itemView.findViewById(R.id.fistCountTextView);
            feedImageView = itemView.findViewById(R.id.feedImageView);
            workoutImageView = itemView.findViewById(R.id.workoutImageView);
            feedVideoView = itemView.findViewById(R.id.feedVideoView);
            workoutCardView = itemView.findViewById(R.id.workoutCardView);
            fistButtonView = itemView.findViewById(R.id.fistButtonView);
            fistImgView = itemView.findViewById(R.id.fistImgView);
            commentButtonView = itemView.findViewById(R.id.commentButtonView);
            commentCountTextView = itemView.findViewById(R.id.commentCountTextView);
            btnMute = itemView.findViewById(R.id.btnMute);
            ivCommentUser = itemView.findViewById(R.id.ivCommentUser);
            commentLayer = itemView.findViewById(R.id.commentLayer);
            tvCommentName = itemView.findViewById(R.id.tvCommentName);
            tvCommentMessage = itemView.findViewById(R.id.tvCommentMessage);
            seeMoreBtn = itemView.findViewById(R.id.seeMoreBtn);
            btnPlayVideo = itemView.findViewById(R.id.btnPlayVideo);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * onItemClicked comes from a tap on the row. Each of the others comes from one option in the
     * more dialog.
     */
    public interface Listener {
        void onItemClicked(FeedItem item);

        void onEditClicked(FeedItem item);

        void onDeleteClicked(FeedItem item);

        void onSaveClicked(FeedItem item);

        void onReportClicked(FeedItem item);

        void onShareClicked(FeedItem item);
    }
}
