// Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null, null, Integer.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        // Ids here are 20 hex digits; Firestore's own auto ids also use other letters.
        DocumentReference reference = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        return db.run(() -> {
            db.write(reference.path, FirebaseFirestore.toMap(data));
            return reference;
        });
    }
}
