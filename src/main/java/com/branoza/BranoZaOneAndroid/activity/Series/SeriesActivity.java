package com.branoza.BranoZaOneAndroid.activity.Series;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;

/**
 * A series of the member, opened from a series row of the events list. Its content is not part of this app yet.
 */
public class SeriesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.series_title));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
