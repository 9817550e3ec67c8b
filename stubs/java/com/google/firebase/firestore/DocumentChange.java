// Stand-in for Cloud Firestore's document change (see FirebaseFirestore): removals first, then
// additions and modifications, each index taken on the list as the earlier changes left it.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public int getOldIndex() {
        return oldIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }

    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> changes = new ArrayList<>();
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        for (QueryDocumentSnapshot old : before) {
            if (indexOf(after, old.path) < 0) {
                int index = indexOf(current, old.path);
                current.remove(index);
                changes.add(new DocumentChange(Type.REMOVED, old, index, -1));
            }
        }
        for (int i = 0; i < after.size(); i++) {
            QueryDocumentSnapshot document = after.get(i);
            int index = indexOf(current, document.path);
            if (index < 0) {
                current.add(i, document);
                changes.add(new DocumentChange(Type.ADDED, document, -1, i));
            } else if (index != i || !Objects.equals(current.get(index).getData(), document.getData())) {
                current.remove(index);
                current.add(i, document);
                changes.add(new DocumentChange(Type.MODIFIED, document, index, i));
            }
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(path)) return i;
        }
        return -1;
    }
}
