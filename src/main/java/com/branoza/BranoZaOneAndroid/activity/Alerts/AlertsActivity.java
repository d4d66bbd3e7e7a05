/*
 * Hosts the alerts list under a toolbar titled from resources, and closes itself when the
 * toolbar's up arrow is pressed.
 */
package com.branoza.BranoZaOneAndroid.activity.Alerts;

import android.os.Bundle;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Alerts.AlertsFragment;

/**
 * Shows the member's alerts, opened from the notifications icon of the events screen.
 */
public class AlertsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpToolBar(getString(R.string.alerts_title));
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager has already restored the shown one.
        if (savedInstanceState == null) {
            replaceFragment(AlertsFragment.newInstance());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
