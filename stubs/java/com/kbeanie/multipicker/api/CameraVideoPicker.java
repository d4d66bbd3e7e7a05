// Stand-in for multipicker (com.kbeanie.multipicker): records a video with the camera app (request code 6444).
package com.kbeanie.multipicker.api;

import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class CameraVideoPicker extends VideoPicker {

    public CameraVideoPicker(Fragment fragment) {
        super(fragment, 6444);
    }

    /** A picker rebuilt around the file that an earlier pickVideo returned. */
    public CameraVideoPicker(Fragment fragment, String path) {
        this(fragment);
        outputPath = path;
    }

    /** Returns the path of the file the camera app is asked to write. */
    @Override
    public String pickVideo() {
        return capture(MediaStore.ACTION_VIDEO_CAPTURE, "mp4");
    }
}
