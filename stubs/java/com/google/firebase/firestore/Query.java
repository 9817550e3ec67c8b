// Stand-in for Cloud Firestore's query: the documents of one collection, ordered and limited
// (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final int limit;

    Query(FirebaseFirestore db, String path, String orderField, Direction direction, int limit) {
        this.db = db;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(db, path, orderField, direction, (int) limit);
    }

    public Task<QuerySnapshot> get() {
        return db.run(() -> new QuerySnapshot(documents(), new ArrayList<>()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges changes, EventListener<QuerySnapshot> listener) {
        List<QueryDocumentSnapshot> shown = new ArrayList<>();
        boolean[] first = {true};
        return db.watch(() -> {
            List<QueryDocumentSnapshot> now = documents();
            List<DocumentChange> diff = DocumentChange.between(shown, now);
            if (first[0] || !diff.isEmpty()) {
                first[0] = false;
                shown.clear();
                shown.addAll(now);
                listener.onEvent(new QuerySnapshot(now, diff), null);
            }
        });
    }

    /** The collection's documents that have the order field (when there is one), sorted, limited. */
    private List<QueryDocumentSnapshot> documents() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> entry : db.documents.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0
                        && (orderField == null || entry.getValue().get(orderField) != null)) {
                    result.add(new QueryDocumentSnapshot(key, entry.getValue()));
                }
            }
        }
        if (orderField != null) {
            result.sort((a, b) -> {
                int order = compare(a.get(orderField), b.get(orderField));
                return direction == Direction.DESCENDING ? -order : order;
            });
        }
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
