package com.branoza.BranoZaOneAndroid.activity.Started;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Base.FragmentActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.LoginFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.RegisterFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Video.LoginNewFragment;
import com.branoza.BranoZaOneAndroid.service.NotificationDataStorage;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

/**
 * LoginActivity is the main Activity to login or sign up to this application.
 * Depending on if the user is already logged in to the app,
 * the Activity selects the LoginFragment if unlogged in and the
 * MainActivity if logged in.
 *
 */

public class LoginActivity extends FragmentActivity {

    public static final String KEY_LOGIN = "com.branoza.BranoZaOneAndroid.activity.started.LoginActivity.LOGIN";
    public static final String KEY_SIGNUP = "com.branoza.BranoZaOneAndroid.activity.started.LoginActivity.SIGNUP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If a user is already authorized and not returning from a process death.
        if (savedInstanceState == null && UserPreferences.getInstance().isAuthorized()) {
            // Always passed true, so a notification action carried by the launching intent is
            // saved before MainActivity opens. This only happens on a fresh launch; after
            // recreation the saved state is non-null and the login screen is rebuilt.
            startMainActivity(true);
            // Skips setContentView, because startMainActivity has already finished this activity.
            return;
        }

        CommonUtils.installApp(this);
        setContentView(R.layout.activity_login);

        // Evaluates the intent that opened LoginActivity, assuming the default action is to go to the login page.
        boolean isLogin = getIntent().getBooleanExtra(KEY_LOGIN, false);
        boolean isSignUp = getIntent().getBooleanExtra(KEY_SIGNUP, false);

        // If the Intent has the 'signup' extra, slide the fragment to the sign up screen.
        if (isSignUp && !isLogin) {
            // Sign up is shown only when SIGNUP is true and LOGIN is not. Both set, or neither,
            // falls through to the login screen.
            replaceFragment(RegisterFragment.newInstance());

            // Otherwise show the login screen.
        } else {
            if (UserPreferences.getInstance().isVideoOnboard()) {
                // The same isVideoOnboard flag chooses the fragment below, so the toolbar is
                // hidden exactly when LoginNewFragment is shown.
                findViewById(R.id.activity_fragment_toolbar).setVisibility(View.GONE);
            }

            replaceFragment(UserPreferences.getInstance().isVideoOnboard() ? LoginNewFragment.newInstance() : LoginFragment.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * Replaces the currently shown fragment with the given one.
     */
    public void setFragment(Fragment fragment) {
        replaceFragment(fragment);
    }

    /*
     * Stores any pending notification action and opens the MainActivity.
     */
    private void startMainActivity(boolean fromNotification) {
        if (fromNotification) {
            if (getIntent().hasExtra("com.branoza.BranoZaOneAndroid.utils.Intents.FMN_ACTION_TITLE")) {
                String action = getIntent().getStringExtra("com.branoza.BranoZaOneAndroid.utils.Intents.FMN_ACTION_TITLE");
                NotificationDataStorage.getInstance(this).setNotificationData(action);
            }
        }

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Removes LoginActivity from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
