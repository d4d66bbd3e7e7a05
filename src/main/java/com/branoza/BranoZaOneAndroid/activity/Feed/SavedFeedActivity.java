/*
 * Hosts the saved posts list under a titled toolbar, and treats the toolbar's home button as
 * closing the screen.
 */
package com.branoza.BranoZaOneAndroid.activity.Feed;

import android.os.Bundle;
import android.view.MenuItem;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Feed.SavedFeedFragment;

/**
 * Lists the member's saved posts.
 */
public class SavedFeedActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.saved_feed_title));

        // A restored activity already gets its fragment back from the fragment manager, so a new
        // one is created only when there is no saved state.
        if (savedInstanceState == null) {
            replaceFragment(SavedFeedFragment.newInstance());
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
