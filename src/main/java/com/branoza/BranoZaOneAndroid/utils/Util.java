/*
 * Two static helpers that take a Context: one streams a bundled asset into a file, the other
 * reports whether an active network is connected.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    // Copies a bundled asset to the given file path, replacing the file.
    public static void copyFromAssetsToStorage(Context context, String assetName, String path) throws IOException {
        // try-with-resources closes both streams even when open, read or write throws. The
        // IOException then propagates to the caller.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            // The stream is read in 8192-byte chunks until read returns -1 at the end. Only the
            // count actually read is written, so a short last chunk adds no stale bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false both when the system has no ConnectivityManager and when there is no
        // active network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
