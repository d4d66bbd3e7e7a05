// Stand-in for multipicker (com.kbeanie.multipicker): picks a video from the device (request code 5333).
package com.kbeanie.multipicker.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

public class VideoPicker extends Picker {
    private VideoPickerCallback callback;
    private boolean previewImages = true;

    public VideoPicker(Fragment fragment) {
        this(fragment, 5333);
    }

    VideoPicker(Fragment fragment, int requestCode) {
        super(fragment, requestCode);
    }

    public void setVideoPickerCallback(VideoPickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGeneratePreviewImages(boolean generate) {
        previewImages = generate;
    }

    public String pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        start(intent);
        return null;
    }

    /**
     * The preview image is made and the callback called before submit returns, whereas multipicker
     * does this work on a worker thread and reports later.
     */
    public void submit(Intent data) {
        String path;
        String thumbnail;
        try {
            path = resolve(data, "mp4");
            thumbnail = previewImages ? previewImage(path) : null;
        } catch (IOException | SecurityException e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onVideosChosen(Collections.singletonList(new ChosenVideo(path, thumbnail)));
    }

    /** A frame of the video as JPEG; a plain grey image when no frame can be read. */
    private String previewImage(String videoPath) throws IOException {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            // Not a readable video: fall back to the plain image below.
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
        }
        File file = newFile("jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }
}
