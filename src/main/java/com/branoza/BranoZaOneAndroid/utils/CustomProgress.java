package com.branoza.BranoZaOneAndroid.utils;

import android.app.Dialog;

/**
 * The one app-wide progress dialog; loaders hide it once their data has arrived.
 */
public class CustomProgress {

    private static CustomProgress instance;

    private Dialog mDialog;

    public static synchronized CustomProgress getInstance() {
        if (instance == null) {
            instance = new CustomProgress();
        }
        return instance;
    }

    public void hideProgress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
