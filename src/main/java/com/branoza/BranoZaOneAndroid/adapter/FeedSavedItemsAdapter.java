/*
 * Shows saved posts as cards, each with a cover thumbnail, a play icon for saved videos, a title
 * and a post time. setSavedItems replaces the list and rebinds every card. Tapping a card calls
 * onItemClicked, and tapping its dot view calls onItemDeleted directly, without asking first.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.FeedSavedItem;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.TimeAgo;
import com.branoza.BranoZaOneAndroid.view.ui.TextView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedSavedItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount is 0 until setSavedItems is called.
     */
    private List<FeedSavedItem> mItems;
    private int selectedPosition = -1;
    private int centerIndex = 0;
    private Listener mListener;
    private Context context;

    public FeedSavedItemsAdapter(Context context, Listener mListener) {
        mItems = new ArrayList<>();
        this.mListener = mListener;
        this.context = context;
    }

    /**
     * Stores the given list itself, not a copy, so it must not change size without another notify.
     */
    public void setSavedItems(List<FeedSavedItem> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    public void setCenterIndex(int centerIndex) {
        this.centerIndex = centerIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, and each card is inflated from list_item_feed_saved without
        // attaching it to the parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_feed_saved, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) baseHolder;
            FeedSavedItem feedItem = mItems.get(position);
            // The thumbnail loads with the logo as placeholder and is centre-cropped to fill the
            // cover. A new load into the same view replaces the one from the card's previous item.
            Glide.with(context)
                    .load(feedItem.thumbUrl)
                    .placeholder(R.drawable.logo)
                    .centerCrop()
                    .into(holder.ivFeedCover);
            holder.ivPlay.setVisibility(feedItem.savedIsVideo?View.VISIBLE:View.GONE);
            // The comment is the title when it has text. For example, a saved post with an empty
            // comment shows its creator instead.
            if (!TextUtils.isEmpty(feedItem.comment)) {
                holder.titleTextView.setText(feedItem.comment);
            } else {
                holder.titleTextView.setText(feedItem.creator);
            }
            TimeAgo timeAgo = new TimeAgo(context);
            String timeStr;
            // Today's items show TimeAgo's relative text. Older ones show month abbreviation, day
            // and four-digit year in the default locale.
            if (CommonUtils.isToday(feedItem.createdAt)) {
                timeStr = timeAgo.timeAgo(feedItem.createdAt);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                timeStr = sdf.format(feedItem.createdAt);
            }

            holder.timeTextView.setText(timeStr);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClicked(feedItem);
                }
            });
            // The dot view goes straight to onItemDeleted, so any confirmation or removal from the
            // list is up to the listener.
            holder.dotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemDeleted(feedItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Ids are the positions themselves, so they shift when items before them change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPlay;
        public CardView cardView;
        public ImageView ivFeedCover;
        public TextView titleTextView;
        public TextView timeTextView;
        public RelativeLayout dotView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            cardView = itemView.findViewById(R.id.cardView);
            ivFeedCover = itemView.findViewById(R.id.ivFeedCover);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            dotView = itemView.findViewById(R.id.dotView);
        }
    }

    /**
     * onItemClicked comes from tapping the card, and onItemDeleted from tapping its dot view.
     */
    public interface Listener {
        void onItemClicked(FeedSavedItem item);
        void onItemDeleted(FeedSavedItem item);
    }
}
