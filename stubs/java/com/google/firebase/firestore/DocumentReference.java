// Stand-in for Cloud Firestore: a document path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.read(path));
    }

    // Replaces the whole document.
    public Task<Void> set(Object data) {
        db.write(path, data, false);
        return Tasks.forResult(null);
    }

    // SetOptions has only merge(): the given fields are written (nested maps merged), the rest kept.
    public Task<Void> set(Object data, SetOptions options) {
        db.write(path, data, true);
        return Tasks.forResult(null);
    }

    // Sub-collections stay, as in Firestore.
    public Task<Void> delete() {
        db.delete(path);
        return Tasks.forResult(null);
    }
}
