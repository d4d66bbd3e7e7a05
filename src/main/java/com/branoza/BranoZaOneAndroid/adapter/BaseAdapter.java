package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items of one type; subclasses build the rows.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    private List<T> items = new ArrayList<>();

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
