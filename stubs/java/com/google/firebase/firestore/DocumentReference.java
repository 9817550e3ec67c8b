// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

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

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return db.run(() -> db.snapshot(path));
    }

    public Task<Void> set(Object data) {
        return db.run(() -> {
            db.write(path, FirebaseFirestore.toMap(data));
            return null;
        });
    }

    /** Fails on a missing document, as the real service does. */
    public Task<Void> update(String field, Object value) {
        return db.run(() -> {
            Map<String, Object> data = db.snapshot(path).getData();
            if (data == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
            }
            data = new LinkedHashMap<>(data);
            // The field name is stored as given; real Firestore reads dots in it as a path into
            // nested maps.
            data.put(field, FirebaseFirestore.toValue(value));
            db.write(path, data);
            return null;
        });
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Object[] last = {new Object()};
        return db.watch(() -> {
            DocumentSnapshot snapshot = db.snapshot(path);
            if (!Objects.equals(last[0], snapshot.getData())) {
                last[0] = snapshot.getData();
                listener.onEvent(snapshot, null);
            }
        });
    }
}
