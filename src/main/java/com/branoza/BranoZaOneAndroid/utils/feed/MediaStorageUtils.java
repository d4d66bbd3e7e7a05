/*
 * Uploads either a local file or an in-memory bitmap to the same Firebase Storage path, then
 * fetches the stored file's download URL. Both public methods build the path with getReference and
 * pass the started UploadTask to upload. upload chains the URL request onto the upload and sends
 * any failure to one shared listener. Reusing the same parentId and fileName replaces the object
 * already stored at that path.
 */
package com.branoza.BranoZaOneAndroid.utils.feed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Uploads feed media to Firebase Storage under feeds/{parentId}/{fileName} and reports the
 * stored file's download URL.
 */
public class MediaStorageUtils {
    private static String TAG = "MediaStorageUtils";

    public interface Callback {
        void onSuccess(String downloadUrl, String uploadFileName);
        void onFailure();
    }

    public static void uploadFileWithDownloadUrl(String localPath, String parentId, String fileName, Callback callback) {
        StorageReference reference = getReference(parentId, fileName);
        // The upload starts as soon as putFile is called. Listeners attached afterwards in upload
        // are still called, because Task listeners also fire for a task that has already finished.
        upload(reference, reference.putFile(Uri.fromFile(new File(localPath))), fileName, callback);
    }

    /**
     * The bitmap is compressed before this returns, so the caller may recycle it right after.
     */
    public static void uploadImageWithDownloadUrl(Bitmap bitmap, String parentId, String fileName, Callback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any transparency, and the whole encoded image is held in memory
        // as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        StorageReference reference = getReference(parentId, fileName);
        upload(reference, reference.putBytes(out.toByteArray()), fileName, callback);
    }

    private static StorageReference getReference(String parentId, String fileName) {
        // For example, parentId "post1" and fileName "a.jpg" give the path feeds/post1/a.jpg.
        return FirebaseUtils.getInstance().getStorage().getReference().child("feeds/" + parentId + "/" + fileName);
    }

    /**
     * Asks for the download URL once the upload has succeeded. Either step failing reports
     * onFailure.
     */
    private static void upload(final StorageReference reference, UploadTask uploadTask, final String fileName, final Callback callback) {
        // One listener serves both the upload and the URL request, so both failures log the same
        // message.
        final OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "Upload failed", e);
                callback.onFailure();
            }
        };
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // fileName is passed back with the URL so a caller running several uploads
                        // can tell which one finished.
                        callback.onSuccess(uri.toString(), fileName);
                    }
                }).addOnFailureListener(failureListener);
            }
        }).addOnFailureListener(failureListener);
    }
}
