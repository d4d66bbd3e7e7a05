// Stand-in for Firebase Storage: objects are files under <java.io.tmpdir>/firebase-storage, shared by every app.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getAbsoluteFile();
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Takes a download URL this storage gave out (file://<root>/<path>). */
    public StorageReference getReferenceFromUrl(String url) {
        String prefix = Uri.fromFile(ROOT) + "/";
        if (url == null || !url.startsWith(prefix)) throw new IllegalArgumentException("Not a Firebase Storage URL: " + url);
        return getReference().child(Uri.decode(url.substring(prefix.length())));
    }
}
