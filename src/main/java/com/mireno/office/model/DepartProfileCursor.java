/*
 * Writes DepartProfile entities into the ObjectBox store through a native cursor. The Factory lets
 * the store open this cursor for a transaction, and the property ids come from DepartProfile_. put
 * passes all fields to the native collect call in one go, then copies the id the store assigned
 * back into the entity.
 */
package com.mireno.office.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DepartProfileCursor extends Cursor<DepartProfile> {
    @Internal
    static final class Factory implements CursorFactory<DepartProfile> {
        @Override
        public Cursor<DepartProfile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DepartProfileCursor(tx, cursor, boxStore);
        }
    }
    private static final DepartProfile_.DepartProfileIdGetter __ID_GETTER = DepartProfile_.__ID_GETTER;
    private static final int __ID_content = DepartProfile_.content.id;
    private static final int __ID_did = DepartProfile_.did.id;
    private static final int __ID_createtime = DepartProfile_.createtime.id;

    public DepartProfileCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DepartProfile_.__INSTANCE, boxStore);
    }
    @Override
    public long getId(DepartProfile entity) {
        return __ID_GETTER.getId(entity);
    }
    @Override
    public long put(DepartProfile entity) {
        String content = entity.content;

        // A property id of 0 tells the collect call to skip that slot, so a null content is left
        // unwritten; did and createtime follow the same rule.
        int __id2 = content != null ? __ID_content : 0;

        String did = entity.did;

        int __id3 = did != null ? __ID_did : 0;

        String createtime = entity.createtime;

        int __id4 = createtime != null ? __ID_createtime : 0;

        // Unused slots are passed as id 0 with empty values. PUT_FLAG_FIRST | PUT_FLAG_COMPLETE
        // marks this as both the first and the last call for the entity, so the whole object is
        // written here.
        long __assignedId = collect313311(
                this.cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, content,
                __id3, did,
                __id4, createtime,
                0, null,
                0, 0L,
                0, 0L,
                0, 0L,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0
        );
        // An entity id of 0 asks the store for a new id. Writing the returned id back makes a
        // later put of the same object update that row instead of inserting another.
        entity.id = __assignedId;

        return __assignedId;
    }
}
