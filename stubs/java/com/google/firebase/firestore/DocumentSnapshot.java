// Stand-in for Cloud Firestore: a copy of one document as read; data is null when it does not exist.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Holds its own copy of the document's fields and copies them again on each read. toObject
 * converts numbers to each field's type and nested maps to objects. List elements stay as they
 * were stored, unlike Firestore, which maps them to the list's element type.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return FirebaseFirestore.copyMap(data);
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    // Fields are filled by their Java names (annotations are not read); nested maps become objects.
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : toObject(data, valueType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T toObject(Map<String, Object> values, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field f : FirebaseFirestore.fields(type)) {
                if (values.containsKey(f.getName())) f.set(object, convert(FirebaseFirestore.copy(values.get(f.getName())), f.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + type, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Class<?> type) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (v instanceof Map && !type.isAssignableFrom(Map.class)) return toObject((Map<String, Object>) v, type);
        return v;
    }
}
