/*
 * Stand-in for the object store's QueryBuilder, with the conditions the app calls; not the vendor's
 * code.
 */
package io.objectbox.query;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.Property;

/**
 * Collects conditions, all of which must hold (and() only reads better), and the order of the
 * results. Strings are compared case-sensitively; a property with no stored value matches no
 * condition.
 */
public class QueryBuilder<T> {

    static final int EQUAL = 1;

    static final int CONTAINS = 2;

    private final Box<T> box;

    final List<Condition> conditions = new ArrayList<>();

    final List<Property> descending = new ArrayList<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property property, String value) {
        conditions.add(new Condition(property, EQUAL, value));
        return this;
    }

    /**
     * Booleans are stored as a long of 1 or 0.
     */
    public QueryBuilder<T> equal(Property property, boolean value) {
        conditions.add(new Condition(property, EQUAL, value ? 1L : 0L));
        return this;
    }

    public QueryBuilder<T> contains(Property property, String value) {
        conditions.add(new Condition(property, CONTAINS, value));
        return this;
    }

    public QueryBuilder<T> and() {
        return this;
    }

    /**
     * Orders by the property, highest first; objects without a value come last. Without an order,
     * results come by id.
     */
    public QueryBuilder<T> orderDesc(Property property) {
        descending.add(property);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(conditions), new ArrayList<>(descending));
    }

    static class Condition {

        final Property property;

        final int op;

        final Object value;

        Condition(Property property, int op, Object value) {
            this.property = property;
            this.op = op;
            this.value = value;
        }

        boolean matches(Object stored) {
            if (stored == null || value == null) {
                return false;
            }
            if (op == CONTAINS) {
                return stored.toString().contains(value.toString());
            }
            if (stored instanceof Number && value instanceof Number) {
                return ((Number) stored).longValue() == ((Number) value).longValue();
            }
            return stored.equals(value);
        }
    }
}
