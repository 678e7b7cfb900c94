// Stand-in for Firebase Storage: hands out references to gs:// objects of any bucket; the bytes are
// served from the classpath (see FirebaseImageLoader).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        // Rejects https download URLs, which Firebase accepts.
        if (!url.startsWith("gs://")) throw new IllegalArgumentException("Not a gs:// URL: " + url);
        return new StorageReference(url);
    }
}
