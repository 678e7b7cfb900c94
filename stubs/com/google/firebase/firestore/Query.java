// Stand-in for Firestore's Query: equality filters and ascending orderBy; orderBy leaves out the
// documents that lack the field, ties and unordered results go by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final List<String> orderBy;

    Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<String> orderBy) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    /**
     * Here a dotted field name matches only a literal top-level key, not a nested field path as in
     * Firestore.
     */
    public Query whereEqualTo(String field, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, ValueMapper.copy(value)});
        return new Query(firestore, path, newFilters, orderBy);
    }

    public Query orderBy(String field) {
        List<String> newOrderBy = new ArrayList<>(orderBy);
        newOrderBy.add(field);
        return new Query(firestore, path, filters, newOrderBy);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = firestore.list(path);
        documents.removeIf(document -> {
            Map<String, Object> data = document.getData();
            for (Object[] filter : filters) {
                if (!data.containsKey((String) filter[0]) || compare(data.get((String) filter[0]), filter[1]) != 0) return true;
            }
            for (String field : orderBy) {
                if (!data.containsKey(field)) return true;
            }
            return false;
        });
        for (int i = orderBy.size() - 1; i >= 0; i--) {
            String field = orderBy.get(i);
            documents.sort(Comparator.comparing(document -> document.get(field), Query::compare));
        }
        return FirebaseFirestore.done(new QuerySnapshot(documents), null);
    }

    // null < booleans < numbers < strings < other values (those compare equal only when equal)
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        // Lists and maps get no order here, only 0 when equal and 1 otherwise, unlike Firestore,
        // which orders them element by element.
        return Objects.equals(a, b) ? 0 : 1;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
