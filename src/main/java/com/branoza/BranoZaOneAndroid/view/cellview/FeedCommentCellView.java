/*
 * Inflates a comment row and fills it from a FeedComment: the author's name, the comment text, an
 * avatar and a date. The avatar is fetched asynchronously from the configured base image URL plus
 * the commenter's uid and ".jpg". The account-circle drawable replaces it when that load fails.
 * The date reads as relative time for comments created today and as an absolute date otherwise.
 * The constructor runs initLayout first, so the views that displayComment writes to already exist.
 */
package com.branoza.BranoZaOneAndroid.view.cellview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.FeedComment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;
import com.branoza.BranoZaOneAndroid.utils.TimeAgo;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.view.ui.RoundedImageView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;

import java.text.SimpleDateFormat;

public final class FeedCommentCellView extends LinearLayout {

    /**
     * Looked up once in initLayout and rewritten by every displayComment call.
     */
    private TextView nameView, tvDate, tvDesc;

    private RoundedImageView ivProfile;

    public FeedCommentCellView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Sets all four views for the given comment; the avatar arrives later through the load
     * callback, while name, text and date are set at once.
     */
    public void displayComment(FeedComment comment){

        // The image URL is the base URL followed by the uid and ".jpg", so base + "u42" loads base
        // + "u42.jpg"; success sets the bitmap and failure sets the default account icon.
        ImageUtils.loadImage(getContext(), UserPreferences.getInstance().getBaseImageUrl() + comment.uid + ".jpg", new CompletedLoadListener<Bitmap, Boolean>() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                ivProfile.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Boolean o) {
                ivProfile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_account_circle));
            }
        });


        nameView.setText(comment.userName);
        tvDesc.setText(comment.comment);

        String dateStr = "";
        TimeAgo timeAgo = new TimeAgo(getContext());
        // isToday picks the format: a comment from today gets TimeAgo's relative text, any older
        // one an absolute date.
        if (CommonUtils.isToday(comment.createdAt)) {
            dateStr = timeAgo.timeAgo(comment.createdAt);
        } else {
            // The pattern gives an abbreviated month name, the day without a leading zero and a
            // four-digit year, in the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
            dateStr = format.format(comment.createdAt);
        }

        tvDate.setText(dateStr);


    }

    /**
     * Inflating with this as the parent puts the layout's views inside this cell, so findViewById
     * below searches that content.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.list_item_feed_comment, this);

        ivProfile = findViewById(R.id.cell_comment_iv_profile);
        nameView = findViewById(R.id.cell_comment_layer_name);
        tvDate = findViewById(R.id.cell_comment_tv_date);
        tvDesc = findViewById(R.id.cell_comment_tv_desc);

    }
}
