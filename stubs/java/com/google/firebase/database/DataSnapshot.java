// Stand-in for Firebase Realtime Database: an unchanging copy of the data at one path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one node of the in-process tree and rebuilds its children by walking that node on each
 * call. Unlike the real snapshot, getValue(Class) maps by Gson field names, not by the getters and
 * annotations Firebase reads.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), DatabaseReference.get(node, path));
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return hasChildren() ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (hasChildren()) {
            for (Object key : ((Map<?, ?>) node).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** null, String, Boolean, Long, Double, Map, or List when the keys are 0..n (with null gaps). */
    public Object getValue() {
        return plain(node);
    }

    /** The JSON form of the value read into the class by field name, as Gson reads it. */
    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : DatabaseReference.GSON.fromJson(DatabaseReference.GSON.toJsonTree(plain(node)), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            if (!((String) k).matches("0|[1-9]\\d{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt((String) k));
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : m.entrySet()) list.set(Integer.parseInt((String) e.getKey()), plain(e.getValue()));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }
}
