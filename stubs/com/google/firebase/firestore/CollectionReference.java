// Stand-in for Firestore's CollectionReference.
package com.google.firebase.firestore;

import java.util.Collections;

/**
 * Unlike Firestore's CollectionReference, this one has no add or getId.
 */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyList(), Collections.emptyList());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
