/*
 * Turns MainMenu items held by BaseAdapter into MoreCellView rows. Each row receives its menu and
 * the listener set by setListener, so the listener must be set before rows are drawn to reach
 * them.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.view.cellview.MoreCellView;
import com.branoza.BranoZaOneAndroid.viewmodel.ItemClickedListener;

public class MoreAdapter extends BaseAdapter<MainMenu>{
    private ItemClickedListener<MainMenu> mListener;
    public MoreAdapter(Context ctx) {
        super(ctx);
    }
    public void setListener(ItemClickedListener<MainMenu> listener) {
        mListener = listener;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MoreCellView moreCellView;
        // A recycled view is reused only if it is already a MoreCellView, and any other view is
        // replaced by a new cell.
        if (view instanceof MoreCellView) {
            moreCellView = (MoreCellView)view;
        } else {
            moreCellView = new MoreCellView(this.context);
        }
        moreCellView.displayMenu(getItem(position), mListener);
        return moreCellView;
    }
}
