// Stand-in for multipicker (com.kbeanie.multipicker): takes a photo with the camera app (request code 4222).
package com.kbeanie.multipicker.api;

import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class CameraImagePicker extends ImagePicker {

    public CameraImagePicker(Fragment fragment) {
        super(fragment, 4222);
    }

    /** Returns the path of the file the camera app is asked to write. */
    @Override
    public String pickImage() {
        return capture(MediaStore.ACTION_IMAGE_CAPTURE, "jpg");
    }

    /** Points a rebuilt picker back at the file that pickImage returned. */
    public void reinitialize(String path) {
        outputPath = path;
    }
}
