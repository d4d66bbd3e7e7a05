// Stand-in for multipicker (com.kbeanie.multipicker): what the pickers share (system intent out, picked file back).
package com.kbeanie.multipicker.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class Picker {
    private final Fragment fragment;
    private final int requestCode;
    private Bundle extras;
    /** The file a camera app writes (camera pickers only). */
    String outputPath;

    Picker(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public void shouldGenerateMetadata(boolean generate) {
        // No metadata is read here: a chosen file carries its path only.
    }

    public void setCacheLocation(int location) {
        // Picked and captured files always go to the app's cache dir.
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    void start(Intent intent) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Starts a camera app writing to a new file in the cache dir; returns that file's path. */
    String capture(String action, String ext) {
        try {
            outputPath = newFile(ext).getPath();
        } catch (IOException e) {
            return null;
        }
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        start(intent);
        return outputPath;
    }

    File newFile(String ext) throws IOException {
        return File.createTempFile("picked", "." + ext, fragment.requireContext().getCacheDir());
    }

    /** The camera's output file once written, else the Uri in data (content:// is copied into the cache dir). */
    String resolve(Intent data, String ext) throws IOException {
        if (outputPath != null && new File(outputPath).length() > 0) {
            return outputPath;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            throw new IOException("Nothing was picked");
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newFile(ext);
        try (InputStream in = fragment.requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
