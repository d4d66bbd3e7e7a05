package com.branoza.BranoZaOneAndroid.activity.Feed;

import android.os.Bundle;
import android.view.MenuItem;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedDetailsFragment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;

/**
 * Shows one post with its comments: the post passed in FEED, or else the one fetched by FEED_ID.
 */
public class FeedDetailsActivity extends FragmentActivity {

    public static final String FEED = "com.branoza.BranoZaOneAndroid.activity.FeedDetailsActivity.FEED";
    public static final String FEED_ID = "com.branoza.BranoZaOneAndroid.activity.FeedDetailsActivity.FEED_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.feed_details_title));

        // After recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            FeedItem feedItem = getIntent().getParcelableExtra(FEED);
            replaceFragment(feedItem != null ? FeedDetailsFragment.newInstance(feedItem)
                    : FeedDetailsFragment.newInstance(getIntent().getStringExtra(FEED_ID)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
