/*
 * Binds EventItem rows for the events list, reusing a recycled row view when the list offers one
 * and inflating view_events_cell otherwise. Glide loads each item's menu image and shows the logo
 * until it arrives.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.bumptech.glide.Glide;

/**
 * One row per membership or event: its section title above rows whose isFirstItem is 1, then the
 * location's image and name.
 */
public class EventsListAdapter extends BaseAdapter<EventItem> {

    public EventsListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_events_cell, viewGroup, false);
        }
        EventItem item = getItem(position);
        TextView tvSection = view.findViewById(R.id.view_events_cell_tv_section);
        TextView tvName = view.findViewById(R.id.view_events_cell_tv_name);
        ImageView ivEvent = view.findViewById(R.id.view_events_cell_iv_event);

        // Visibility is set in both cases because rows are reused: a row that showed a section
        // header must hide it when it is rebound to a non-first item.
        tvSection.setVisibility(item.isFirstItem == 1 ? View.VISIBLE : View.GONE);
        if (item.isFirstItem == 1) {
            tvSection.setText(item.sectionTitle);
        }
        tvName.setText(item.locationName);
        Glide.with(context).load(item.menuImg).placeholder(R.drawable.logo).into(ivEvent);
        return view;
    }
}
