package com.branoza.BranoZaOneAndroid;

import android.app.Application;

import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

/**
 * Gives the app's singletons the application context before anything calls their no-argument
 * getInstance().
 */
public class BranoZaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserPreferences.getInstance(this);
        FirebaseUtils.getInstance(this);
    }
}
