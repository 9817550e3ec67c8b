package com.google.firebase.firestore;

/** Test helper: takes a document out of the stand-in database, or makes its reads fail. */
public class SeedEdit {
    public static void remove(String path) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The edit is made while holding the database object's lock, so it does not interleave
        // with other code that locks the same object.
        synchronized (db) {
            db.documents.remove(path);
        }
    }

    /** Reads of the document fail, as they do offline with nothing cached. */
    public static void unreachable(String path) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        synchronized (db) {
            // This map's size() throws, so any read that asks for the document's size fails with
            // UNAVAILABLE and the path.
            db.documents.put(path, new java.util.HashMap<String, Object>() {
                @Override
                public int size() {
                    throw new IllegalStateException("UNAVAILABLE: " + path);
                }
            });
        }
    }
}
