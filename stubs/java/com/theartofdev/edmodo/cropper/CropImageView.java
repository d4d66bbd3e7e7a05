// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): shows an image and hands back its crop window (the whole image).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCropImageCompleteListener listener;
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Decodes the image on a later main-loop turn and shows it. */
    public void setImageUriAsync(final Uri uri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    bitmap = null;
                }
                setImageBitmap(bitmap);
            }
        });
    }

    /** Delivers a copy of the crop window to the listener on a later main-loop turn; nothing while no image is shown. */
    public void getCroppedImageAsync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && listener != null) {
                    listener.onCropImageComplete(CropImageView.this, new CropResult(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                }
            }
        });
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
