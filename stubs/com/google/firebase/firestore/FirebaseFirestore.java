// Stand-in for Cloud Firestore: an in-memory document store, filled from the seed file at first use
// (see SeedLoader). Reads and writes act at once; listeners get the outcome later on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    // Document path ("groups/g1/courses/c1") -> fields as stored (see ValueMapper)
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    // Set only by a test's own call (testOffline): every read and write then fails and stores nothing
    private static volatile boolean offline;

    public static void testOffline(boolean value) {
        offline = value;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            SeedLoader.load(instance.documents);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : ValueMapper.copyMap(data));
    }

    // The documents directly inside a collection, ordered by id
    synchronized List<QueryDocumentSnapshot> list(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(e.getKey(), ValueMapper.copyMap(e.getValue())));
            }
        }
        return result;
    }

    synchronized void write(String path, Map<String, Object> data) {
        if (!offline) documents.put(path, data);
    }

    synchronized boolean merge(String path, Map<String, Object> data) {
        Map<String, Object> stored = documents.get(path);
        if (offline) return true;
        if (stored == null) return false;
        stored.putAll(data);
        return true;
    }

    /**
     * Fails every task while offline; in Firestore, reads fall back to the local cache and writes
     * wait for the server.
     */
    static <T> Task<T> done(T result, Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (offline) source.setException(new IllegalStateException("UNAVAILABLE: The service is currently unavailable."));
        else if (exception == null) source.setResult(result);
        else source.setException(exception);
        return source.getTask();
    }
}
