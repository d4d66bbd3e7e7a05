/*
 * Shows a list of MainMenu items as a horizontal row of card cells in a RecyclerView and reports
 * taps to the Listener passed to the constructor. onCreateViewHolder inflates each cell and sets
 * its width in dp from the first item's tile height, and onBindViewHolder sets the card's corner
 * radius, its title and its icon. The list is stored as passed, so item count and binding read the
 * caller's list as it stands when they run.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class HorizontalMenuAdapter extends RecyclerView.Adapter<HorizontalMenuAdapter.ViewHolder>  {
    List<MainMenu> items ;
    private Context mContext;
    private Listener mListener;
    /**
     * Receives the MainMenu whose card was tapped.
     */
    public interface Listener {
        void onItemClicked(MainMenu menu);
    }
    /**
     * Keeps the card, icon and title views found once per inflated cell, so binding does not look
     * them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView ivMenu;
        public TextView    tvTitle;
        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            ivMenu = view.findViewById(R.id.ivMenu);
            tvTitle   = view.findViewById(R.id.tvTitle);
        }
    }
    public HorizontalMenuAdapter(Context ctx, List<MainMenu> items, Listener listener) {
        this.mContext = ctx;
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_horizontal_menu_cell, parent, false);

        // set the view's width from the first item's tile height
        int width = 0;
        // Every cell gets the width worked out from item 0, so tiles of mixed sizes share one
        // width, and an empty list leaves it at 0. Circle tile of height 100: 100 - 32 + 20 = 88
        // dp. Other tile of height 90: 90 * 4 / 3 = 120 dp, in integer math with the multiply done
        // first.
        if (items.size() > 0) {
            MainMenu menu = items.get(0);
            if (menu.isCircleTile()) {
                width = menu.getTileHeight() - 32 + 20;
            } else {
                width = menu.getTileHeight() * 4 / 3;
            }
        }
        // The width is converted from dp to pixels, and the height fills the parent row.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.dpToPx(this.mContext, width), ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {

        final MainMenu item = items.get(position);

        // A circle tile's radius is half of (tileHeight - 32) in integer division, so height 100
        // gives 34 dp. Other tiles get a fixed 8 dp corner.
        if (item.isCircleTile()) {
            holder.cardView.setRadius(CommonUtils.dpToPx(mContext, (item.getTileHeight() - 32) / 2));
        } else {
            holder.cardView.setRadius(CommonUtils.dpToPx(mContext, 8));
        }
        holder.tvTitle.setText(item.getLabel());
        // The icon is always cropped to a circle, whatever the tile's shape.
        Glide.with(mContext).load(item.getIcon()).circleCrop().into(holder.ivMenu);
        // The handler captures the final item, so a tap reports the menu bound at this moment even
        // after the holder is rebound later.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               mListener.onItemClicked(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
