// Stand-in for Cloud Firestore (no registry here serves it): an in-memory database of documents
// keyed by their paths, loaded at first use from firestore-seed.json on the classpath. Writes
// notify the snapshot listeners; tasks and events complete on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Runnable> watchers = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            InputStream seed = FirebaseFirestore.class.getClassLoader().getResourceAsStream("firestore-seed.json");
            if (seed != null) {
                try (Scanner scanner = new Scanner(seed, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
                    JSONObject root = new JSONObject(scanner.next());
                    for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                        String path = it.next();
                        instance.documents.put(path, toMap(root.getJSONObject(path)));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Bad firestore-seed.json", e);
                }
            }
        }
        return instance;
    }

    /** Drops the database, so the next getInstance() starts again from the seed. */
    public static synchronized void reset() {
        instance = null;
    }

    public CollectionReference collection(String path) {
        // No path check here; real Firestore throws for a path with an even number of segments.
        return new CollectionReference(this, path);
    }

    /** The work done on the main thread; the task fails with what it throws. */
    <T> Task<T> run(Callable<T> work) {
        return Tasks.call(work);
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : new LinkedHashMap<>(data));
    }

    synchronized void write(String path, Map<String, Object> data) {
        documents.put(path, data);
        for (Runnable watcher : new ArrayList<>(watchers)) {
            new Handler(Looper.getMainLooper()).post(watcher);
        }
    }

    ListenerRegistration watch(Runnable watcher) {
        synchronized (this) {
            watchers.add(watcher);
        }
        new Handler(Looper.getMainLooper()).post(watcher);
        return () -> {
            synchronized (this) {
                watchers.remove(watcher);
            }
        };
    }

    /** Firestore's own value types: whole numbers are Long, objects become maps of fields. */
    static Object toValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        // A Date is kept as it is; real Firestore stores it as a timestamp and reads it back as a
        // Timestamp.
        if (value == null || value instanceof Long || value instanceof Double || value instanceof Boolean
                || value instanceof String || value instanceof java.util.Date) {
            return value;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                fields.put(key, toValue(((JSONObject) value).opt(key)));
            }
            return fields;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).opt(i)));
            return list;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(toValue(item));
            return list;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                fields.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return fields;
        }
        try {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get-prefixed getters count here; the real mapper also reads boolean
                // is-getters and honours its annotations.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && method.getDeclaringClass() != Object.class) {
                    fields.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toValue(method.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) fields.put(field.getName(), toValue(field.get(value)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass(), e);
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object value) {
        return (Map<String, Object>) toValue(value);
    }
}
