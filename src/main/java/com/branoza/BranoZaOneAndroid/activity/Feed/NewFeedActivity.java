package com.branoza.BranoZaOneAndroid.activity.Feed;

import android.os.Bundle;
import android.view.MenuItem;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Feed.NewFeedFragment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;

/**
 * Hosts the post editor: a new post, or the post passed in FEED to edit. NewFeedFragment sets
 * this activity's result (the saved post under "result") and finishes it.
 */
public class NewFeedActivity extends FragmentActivity {

    public static final String FEED = "com.branoza.BranoZaOneAndroid.activity.NewFeedActivity.FEED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedItem feedItem = getIntent().getParcelableExtra(FEED);
        setUpToolBar(getString(feedItem != null ? R.string.edit_post : R.string.new_feed_title));

        if (savedInstanceState == null) {
            replaceFragment(feedItem != null ? NewFeedFragment.newInstance(feedItem) : NewFeedFragment.newInstance());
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
