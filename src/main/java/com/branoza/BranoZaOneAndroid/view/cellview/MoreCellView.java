/*
 * Shows one menu row: a MainMenu's label and icon, with taps on the inner cellView reported to an
 * ItemClickedListener together with that menu. The constructor runs initLayout, so the views exist
 * before displayMenu is called. Each displayMenu call replaces the click listener, so a reused row
 * reports only the menu it was last bound to.
 */
package com.branoza.BranoZaOneAndroid.view.cellview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.viewmodel.ItemClickedListener;

public final class MoreCellView extends LinearLayout {

    private LinearLayout cellView;
    private TextView tvTitle;
    private ImageView ivMenu;

    public MoreCellView(Context context) {
        super(context);

        initLayout();
    }

    public void displayMenu(final MainMenu menu, final ItemClickedListener<MainMenu> listener){

        tvTitle.setText(menu.getLabel());
        // getMenuIcon supplies a drawable resource id, which is resolved here through the view's
        // resources.
        ivMenu.setImageDrawable(getResources().getDrawable(menu.getMenuIcon()));
        cellView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(menu);
            }
        });
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.view_more_cell, this);
        cellView = findViewById(R.id.cellView);
        tvTitle = findViewById(R.id.tvTitle);
        ivMenu = findViewById(R.id.ivMenu);
    }
}
