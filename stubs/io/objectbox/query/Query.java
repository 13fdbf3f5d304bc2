/*
 * Stand-in for the object store's Query: runs a QueryBuilder's conditions over a box's records;
 * not the vendor's code.
 */
package io.objectbox.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.Property;

/**
 * Each find or count reads the box as it is at that moment.
 */
public class Query<T> {

    private final Box<T> box;

    private final List<QueryBuilder.Condition> conditions;

    private final List<Property> descending;

    Query(Box<T> box, List<QueryBuilder.Condition> conditions, List<Property> descending) {
        this.box = box;
        this.conditions = conditions;
        this.descending = descending;
    }

    public List<T> find() {
        return read(matches());
    }

    /**
     * Skips offset results and returns at most limit of the rest.
     */
    public List<T> find(long offset, long limit) {
        List<Map.Entry<Long, HashMap<Integer, Object>>> matches = matches();
        int from = (int) Math.min(offset, matches.size());
        int to = (int) Math.min(from + limit, matches.size());
        return read(matches.subList(from, to));
    }

    public long count() {
        return matches().size();
    }

    private List<Map.Entry<Long, HashMap<Integer, Object>>> matches() {
        List<Map.Entry<Long, HashMap<Integer, Object>>> matches = new ArrayList<>();
        // Each call walks a copy of every record in the box and tests each one against each
        // condition in Java; ObjectBox itself evaluates queries in its native database core
        // instead.
        for (Map.Entry<Long, HashMap<Integer, Object>> record : box.records()) {
            boolean match = true;
            for (QueryBuilder.Condition condition : conditions) {
                if (!condition.matches(Box.valueOf(record, condition.property))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                matches.add(record);
            }
        }
        if (!descending.isEmpty()) {
            // A stable sort, so equal values keep the id order.
            Collections.sort(matches, new Comparator<Map.Entry<Long, HashMap<Integer, Object>>>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Map.Entry<Long, HashMap<Integer, Object>> a, Map.Entry<Long, HashMap<Integer, Object>> b) {
                    for (Property property : descending) {
                        Comparable<Object> x = (Comparable<Object>) Box.valueOf(a, property);
                        Comparable<Object> y = (Comparable<Object>) Box.valueOf(b, property);
                        int result = x == null ? (y == null ? 0 : 1) : (y == null ? -1 : y.compareTo(x));
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            });
        }
        return matches;
    }

    private List<T> read(List<Map.Entry<Long, HashMap<Integer, Object>>> records) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<Long, HashMap<Integer, Object>> record : records) {
            result.add(box.read(record));
        }
        return result;
    }
}
