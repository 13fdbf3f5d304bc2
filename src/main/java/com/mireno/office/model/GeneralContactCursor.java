/*
 * ObjectBox cursor that writes GeneralContact entities into the store. put reads the entity's
 * three strings and its timestamp, pairs each one with its property id from GeneralContact_, and
 * passes them in a single native collect call. The id that call returns is written back into the
 * entity and returned. Factory lets the store create this cursor inside a transaction.
 */
package com.mireno.office.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * 联系人
 */
public final class GeneralContactCursor extends Cursor<GeneralContact> {

    @Override
    public final long getId(GeneralContact entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * The property ids are read once from the metadata class, so put does not look them up on
     * every write.
     */
    private static final int __ID_account = GeneralContact_.account.id;
    private static final int __ID_head = GeneralContact_.head.id;
    private static final int __ID_name = GeneralContact_.name.id;
    private static final int __ID_timestamp = GeneralContact_.timestamp.id;

    @Override
    public final long put(GeneralContact entity) {
        String account = entity.account;
        // A null string is passed with property id 0, the same id given to every unused slot, so
        // only non-null values are paired with a real property.
        int __id1 = account != null ? __ID_account : 0;
        String head = entity.head;
        int __id2 = head != null ? __ID_head : 0;
        String name = entity.name;
        int __id3 = name != null ? __ID_name : 0;

        // The arguments follow the collect313311 layout: three strings, one byte array, three
        // longs, three ints, one float and one double. Here the byte array, the last two longs and
        // every later numeric slot are unused. An id of 0 on a new entity is replaced by the id
        // the store assigns.
        return entity.id = collect313311(cursor, entity.id, 3, __id1, account, __id2, head, __id3, name, 0, null,
                __ID_timestamp, entity.timestamp, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    }

    @Internal
    static final class Factory implements CursorFactory<GeneralContact> {
        @Override
        public Cursor<GeneralContact> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new GeneralContactCursor(tx, cursorHandle, boxStore);
        }
    }

    private static final GeneralContact_.GeneralContactIdGetter ID_GETTER = GeneralContact_.__ID_GETTER;

    public GeneralContactCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GeneralContact_.__INSTANCE, boxStore);
    }
}
