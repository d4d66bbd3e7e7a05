// Stand-in for Cloud Firestore: one in-memory store of documents (maps) keyed by path, e.g. "Feeds/id/comments/id".
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps every document of every collection in one static TreeMap from full path to field map. Each
 * read and write copies the map under the instance lock. Calls take effect at once and return
 * tasks that are already complete, and getInstance(app) ignores its argument. Firestore instead
 * writes through a local cache to a server and gives each app its own instance.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final Random random = new Random();
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instance;
    }

    // Everything this stand-in holds is its local data, so clearing persistence empties the store.
    public synchronized Task<Void> clearPersistence() {
        docs.clear();
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized String newId() {
        StringBuilder id = new StringBuilder();
        while (id.length() < 20) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), copyMap(docs.get(path)));
    }

    // Documents directly in the collection, in document-id order.
    synchronized List<QueryDocumentSnapshot> list(String collection) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getKey().indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(e.getKey().substring(prefix.length()), copyMap(e.getValue())));
            }
        }
        return result;
    }

    synchronized void write(String path, Object data, boolean merge) {
        Map<String, Object> values = copyMap(data);
        if (merge && docs.containsKey(path)) merge(docs.get(path), values);
        else docs.put(path, values);
    }

    synchronized void delete(String path) {
        docs.remove(path);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object old = into.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            else into.put(e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Object data) {
        return (Map<String, Object>) copy(data);
    }

    // Deep copy of a value as stored: whole numbers become Long, Float becomes Double, a Date is kept
    // as a Date, and any other object (a POJO) becomes a map of its fields by name.
    static Object copy(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        // A Date is read back as a Date, whereas Firestore returns a Timestamp for such a field
        // from get and getData.
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Number) return v;
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(copy(o));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        try {
            for (Field f : fields(v.getClass())) map.put(f.getName(), copy(f.get(v)));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    static List<Field> fields(Class<?> c) {
        List<Field> result = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }
}
