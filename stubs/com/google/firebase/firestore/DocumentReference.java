// Stand-in for Firestore's DocumentReference: set replaces the document, update merges top-level
// fields and fails when the document does not exist.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(firestore.read(path), null);
    }

    public Task<Void> set(Object data) {
        firestore.write(path, ValueMapper.copyMap(data));
        return FirebaseFirestore.done(null, null);
    }

    /**
     * Here dotted keys stay literal top-level fields, not nested paths as in Firestore, and
     * failure is an IllegalStateException rather than a FirebaseFirestoreException.
     */
    public Task<Void> update(Map<String, Object> data) {
        if (firestore.merge(path, ValueMapper.copyMap(data))) {
            return FirebaseFirestore.done(null, null);
        }
        return FirebaseFirestore.done(null, new IllegalStateException("NOT_FOUND: No document to update: " + path));
    }
}
