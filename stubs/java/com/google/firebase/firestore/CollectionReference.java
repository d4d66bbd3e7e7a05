// Stand-in for Cloud Firestore: a collection path; add writes a new document with a generated id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(db.newId());
        db.write(ref.path, data, false);
        return Tasks.forResult(ref);
    }
}
