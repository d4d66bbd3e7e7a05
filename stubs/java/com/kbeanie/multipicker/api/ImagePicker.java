// Stand-in for multipicker (com.kbeanie.multipicker): picks an image from the device (request code 3111).
package com.kbeanie.multipicker.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.IOException;
import java.util.Collections;

public class ImagePicker extends Picker {
    private ImagePickerCallback callback;

    public ImagePicker(Fragment fragment) {
        this(fragment, 3111);
    }

    ImagePicker(Fragment fragment, int requestCode) {
        super(fragment, requestCode);
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateThumbnails(boolean generate) {
        // No thumbnails are made for images here.
    }

    public String pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent);
        return null;
    }

    /**
     * Calls the callback before returning, whereas multipicker processes the pick on a worker
     * thread and reports later.
     */
    public void submit(Intent data) {
        String path;
        try {
            path = resolve(data, "jpg");
        } catch (IOException | SecurityException e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
    }
}
