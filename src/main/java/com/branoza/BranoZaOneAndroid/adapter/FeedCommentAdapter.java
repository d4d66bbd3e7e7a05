/*
 * Shows a list of comments, one FeedCommentCellView per row, and fills each row with the comment
 * at its position.
 */
package com.branoza.BranoZaOneAndroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.BranoZaOneAndroid.model.FeedComment;
import com.branoza.BranoZaOneAndroid.view.cellview.FeedCommentCellView;

public class FeedCommentAdapter extends BaseAdapter<FeedComment> {
    public FeedCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(
            final int position,
            View convertView,
            ViewGroup parent) {
        FeedCommentCellView cellView;
        // A recycled view is reused only when it is already a FeedCommentCellView. Any other view
        // is dropped and a new cell is built, and either way displayComment then writes the
        // current comment into it.
        if (convertView instanceof FeedCommentCellView) {
            cellView = (FeedCommentCellView) convertView;
        } else {
            cellView = new FeedCommentCellView(context);
        }
        cellView.displayComment(getItem(position));
        return cellView;
    }
}
