/*
 * Shows the first-run welcome screen, laid out edge to edge, with either the video onboarding
 * fragment or the plain welcome fragment depending on the stored video-onboard preference.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Video.OnboardFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.WelcomeFragment;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

public class WelcomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so content
            // draws under the status and navigation bars; it is applied only on API 19 and above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        replaceFragment(UserPreferences.getInstance().isVideoOnboard() ? OnboardFragment.newInstance() : WelcomeFragment.newInstance());
    }
}
