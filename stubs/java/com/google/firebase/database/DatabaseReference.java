// Stand-in for Firebase Realtime Database: a path in the one in-process JSON tree (writes, reads, listeners).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the whole database as one static tree. Each write replaces the tree by copying the path
 * down from the root, so it takes effect at once, and setValue returns a task that is already
 * complete. Callbacks are posted to the main looper, and onCancelled is never called, unlike
 * Firebase, which can cancel a listener when a read is denied.
 */
public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    static final Gson GSON = new Gson();
    static final String INT_KEY = "0|-?[1-9]\\d{0,8}";
    // Children sort as the real database orders keys: integer keys by value first, then the rest as strings.
    static final Comparator<String> KEYS = (a, b) -> {
        boolean ia = a.matches(INT_KEY), ib = b.matches(INT_KEY);
        return ia && ib ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b)) : ia ? -1 : ib ? 1 : a.compareTo(b);
    };
    // Nodes: String, Boolean, Long, Double or TreeMap of children; never empty maps, never changed in place.
    private static Object root;
    private static final List<Object[]> listeners = new ArrayList<>(); // {path, ValueEventListener}
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        }
        return new DatabaseReference(sb.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        write(value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        write(value);
        post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object node;
        synchronized (DatabaseReference.class) {
            node = get(root, path);
        }
        post(() -> listener.onDataChange(new DataSnapshot(this, node)));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (DatabaseReference.class) {
            listeners.add(new Object[]{path, listener});
            deliver(path, get(root, path), listener);
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (DatabaseReference.class) {
            listeners.removeIf(r -> r[0].equals(path) && r[1] == listener);
        }
    }

    private void write(Object value) {
        synchronized (DatabaseReference.class) {
            Object old = root;
            // Values pass through Gson, so objects are stored by field name rather than by the
            // getters and annotations the real client reads.
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, tree(GSON.toJsonTree(value)));
            // A continuing listener hears of the write when the data under its own path changed.
            for (Object[] r : listeners) {
                Object now = get(root, (String) r[0]);
                if (!Objects.equals(get(old, (String) r[0]), now)) deliver((String) r[0], now, (ValueEventListener) r[1]);
            }
        }
    }

    private static void deliver(final String path, final Object node, final ValueEventListener listener) {
        post(() -> {
            boolean registered;
            synchronized (DatabaseReference.class) {
                registered = listeners.stream().anyMatch(r -> r[0].equals(path) && r[1] == listener);
            }
            if (registered) listener.onDataChange(new DataSnapshot(new DatabaseReference(path), node));
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object get(Object node, String path) {
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object c = put(m.get(segs[i]), segs, i + 1, value);
        if (c == null) m.remove(segs[i]);
        else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    // Values are stored as their JSON form: lists become index-keyed children, whole numbers Long.
    private static Object tree(JsonElement e) {
        if (e.isJsonArray()) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < e.getAsJsonArray().size(); i++) o.add(String.valueOf(i), e.getAsJsonArray().get(i));
            e = o;
        }
        if (e.isJsonObject()) {
            TreeMap<String, Object> m = new TreeMap<>(KEYS);
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Object v = tree(c.getValue());
                if (v != null) m.put(c.getKey(), v);
            }
            return m.isEmpty() ? null : m;
        }
        if (!e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) p.getAsNumber().longValue() : (Object) d;
    }
}
