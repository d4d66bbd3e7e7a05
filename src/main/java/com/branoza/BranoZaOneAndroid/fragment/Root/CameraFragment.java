/*
 * Lets a subclass get one image file from the camera or the gallery. showPictureDialog offers the
 * two sources, builds the matching picker with this fragment as its callback and starts it. The
 * picker fields must be set this way before onActivityResult, which hands a successful result to
 * the picker that the request code names. That picker then calls onImagesChosen, which passes the
 * first image's file to imageCaptured, or onError, which shows a toast.
 */
package com.branoza.BranoZaOneAndroid.fragment.Root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.List;

/**
 * A screen that takes a photo with the camera or picks one from the gallery and hands the file to
 * imageCaptured.
 */
public abstract class CameraFragment extends RootFragment implements ImagePickerCallback {
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;

    protected abstract void imageCaptured(File imageFile);

    protected void showPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Action");
        String[] items = {"Camera", "Gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "Camera" in items; any other index opens the gallery picker.
                if (which == 0) {
                    cameraPicker = new CameraImagePicker(CameraFragment.this);
                    cameraPicker.setImagePickerCallback(CameraFragment.this);
                    cameraPicker.pickImage();
                } else {
                    imagePicker = new ImagePicker(CameraFragment.this);
                    imagePicker.setImagePickerCallback(CameraFragment.this);
                    imagePicker.pickImage();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so no picker is submitted and imageCaptured is
        // not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes of the multipicker: 3111 gallery image, 4222 camera image
        if (requestCode == 3111 && imagePicker != null) {
            imagePicker.submit(data);
        } else if (requestCode == 4222 && cameraPicker != null) {
            cameraPicker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // An empty list does nothing; with several images only the first is used.
        if (list.size() > 0) {
            imageCaptured(new File(list.get(0).getOriginalPath()));
        }
    }

    @Override
    public void onError(String message) {
        toastMessage(message);
    }
}
