package com.branoza.BranoZaOneAndroid.activity.Events;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;

/**
 * Summary of the club's events, opened from an event row of the events list. Its content is not part of this app yet.
 */
public class EventSummaryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.event_summary_title));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
