package com.branoza.BranoZaOneAndroid.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the action of the notification that opened the app until the app handles it.
 */
public class NotificationDataStorage {
    private final SharedPreferences mPrefs;

    private NotificationDataStorage(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("notification_data", Context.MODE_PRIVATE);
    }

    /**
     * The data lives in the app's preferences, so every instance sees the same stored action.
     */
    public static NotificationDataStorage getInstance(Context context) {
        return new NotificationDataStorage(context);
    }

    public void setNotificationData(String action) {
        mPrefs.edit().putString("action", action).apply();
    }
}
