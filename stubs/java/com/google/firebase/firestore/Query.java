// Stand-in for Cloud Firestore: filters, ordering, an inclusive startAt cursor and a limit over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>(); // {field, value, isEqual}
    private final List<Object[]> orders = new ArrayList<>();  // {field, direction}
    private DocumentSnapshot start;
    private long limit = Integer.MAX_VALUE;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.start = start;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, FirebaseFirestore.copy(value), true});
        return q;
    }

    public Query whereLessThan(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, FirebaseFirestore.copy(value), false});
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query startAt(DocumentSnapshot snapshot) {
        Query q = copy();
        q.start = snapshot;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // A zero limit just gives an empty result here, whereas Firestore's limit throws
        // IllegalArgumentException for any limit that is not positive.
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (QueryDocumentSnapshot doc : db.list(path)) {
            if (matches(doc)) found.add(doc);
        }
        Collections.sort(found, this::compare);
        int from = 0;
        while (start != null && from < found.size() && compare(found.get(from), start) < 0) from++;
        int to = (int) Math.min(found.size(), from + limit);
        // The Task is already complete when it is returned, whereas Firestore's get completes
        // later, after reading the server or the cache.
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(found.subList(from, to))));
    }

    // A filter or orderBy field must be present; comparisons match only values of the same kind.
    private boolean matches(DocumentSnapshot doc) {
        for (Object[] f : filters) {
            if (!doc.contains((String) f[0])) return false;
            Object v = doc.get((String) f[0]);
            if (rank(v) != rank(f[1])) return false;
            int c = compareValues(v, f[1]);
            if ((Boolean) f[2] ? c != 0 : c >= 0) return false;
        }
        for (Object[] o : orders) {
            if (!doc.contains((String) o[0])) return false;
        }
        return true;
    }

    // Ties (and a query without orderBy) are ordered by document id, in the last orderBy's direction.
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        boolean descending = false;
        for (Object[] o : orders) {
            descending = o[1] == Direction.DESCENDING;
            int c = compareValues(a.get((String) o[0]), b.get((String) o[0]));
            if (c != 0) return descending ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return descending ? -c : c;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Date ? 3 : v instanceof String ? 4 : 5;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        int r = rank(a) - rank(b);
        if (r != 0 || a == null) return r;
        // NaN sorts after every other number here, as Double.compare places it, whereas Firestore
        // orders NaN before all numbers.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (rank(a) < 5) return ((Comparable) a).compareTo(b);
        return a.equals(b) ? 0 : 1;
    }
}
