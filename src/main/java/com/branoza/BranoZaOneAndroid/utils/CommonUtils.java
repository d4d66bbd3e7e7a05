package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.URLUtil;

import java.util.Date;

public class CommonUtils {

    private static final String PREFS_NAME = "common_utils";

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Marks that the user got past the welcome pages, so later launches open the login screen.
    public static void installApp(Context context) {
        getPrefs(context).edit().putBoolean("installed", true).apply();
    }

    public static boolean isInstalled(Context context) {
        return getPrefs(context).getBoolean("installed", false);
    }

    public static String getDeviceToken(Context context) {
        return getPrefs(context).getString("device_token", "");
    }

    public static void setDeviceToken(Context context, String token) {
        getPrefs(context).edit().putString("device_token", token).apply();
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isValidUrl(String url) {
        // A bare page name such as "shop.html" also matches WEB_URL, so a scheme is required too.
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isToday(Date date) {
        return date != null && DateUtils.isToday(date.getTime());
    }
}
