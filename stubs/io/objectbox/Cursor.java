/*
 * Stand-in for the object store's Cursor, the base class of the generated *Cursor classes; not the
 * vendor's code. The collect methods gather the property values that the generated put hands over
 * and store them as one record of the cursor's box.
 */
package io.objectbox;

import java.util.HashMap;

/**
 * Writes objects of one entity. A generated put calls one or more collect methods: the call with
 * PUT_FLAG_FIRST starts a record, every call adds its (property id, value) pairs, where a property
 * id of 0 means "no value", and the call with PUT_FLAG_COMPLETE stores the record under the given
 * key (0 for a new object) and returns the record's id.
 */
public abstract class Cursor<T> {

    protected static final int PUT_FLAG_FIRST = 1;

    protected static final int PUT_FLAG_COMPLETE = 1 << 1;

    protected final Transaction tx;

    /**
     * Handle of this cursor, passed back to the collect methods by the generated code.
     */
    protected final long cursor;

    protected final EntityInfo<T> entityInfo;

    protected final BoxStore boxStore;

    private HashMap<Integer, Object> record;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Four strings.
     */
    protected long collect400000(long cursor, long keyId, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idStr4, String valueStr4) {
        begin(flags);
        add(idStr1, valueStr1);
        add(idStr2, valueStr2);
        add(idStr3, valueStr3);
        add(idStr4, valueStr4);
        return end(keyId, flags);
    }

    /**
     * Three strings, one byte array, three longs, three ints, one float and one double.
     */
    protected long collect313311(long cursor, long keyId, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idBytes1, byte[] valueBytes1,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3,
                                 int idInt1, int valueInt1, int idInt2, int valueInt2,
                                 int idInt3, int valueInt3,
                                 int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        begin(flags);
        add(idStr1, valueStr1);
        add(idStr2, valueStr2);
        add(idStr3, valueStr3);
        add(idBytes1, valueBytes1);
        add(idLong1, valueLong1);
        add(idLong2, valueLong2);
        add(idLong3, valueLong3);
        add(idInt1, valueInt1);
        add(idInt2, valueInt2);
        add(idInt3, valueInt3);
        add(idFloat1, valueFloat1);
        add(idDouble1, valueDouble1);
        return end(keyId, flags);
    }

    private void begin(int flags) {
        if ((flags & PUT_FLAG_FIRST) != 0 || record == null) {
            record = new HashMap<>();
        }
    }

    private void add(int propertyId, Object value) {
        if (propertyId != 0) {
            record.put(propertyId, value);
        }
    }

    private long end(long keyId, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        HashMap<Integer, Object> done = record;
        record = null;
        return tx.box.putRecord(keyId, done);
    }
}
