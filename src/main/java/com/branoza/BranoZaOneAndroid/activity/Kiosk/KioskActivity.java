package com.branoza.BranoZaOneAndroid.activity.Kiosk;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;

/**
 * Kiosk screen of a location, opened from the events list. Its content is not part of this app yet.
 */
public class KioskActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.kiosk_title));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
