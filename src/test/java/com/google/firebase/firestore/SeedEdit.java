package com.google.firebase.firestore;

/** Test helper: takes a document out of the stand-in database, as if it was never there. */
public class SeedEdit {
    public static void remove(String path) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        synchronized (db) {
            db.documents.remove(path);
        }
    }
}
