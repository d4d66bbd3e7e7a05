/*
 * Returns the color int for a color resource id through ContextCompat.getColor.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class CompatibilityUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
