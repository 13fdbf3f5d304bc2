/*
 * Writes GroupUser objects into an ObjectBox store. The Factory builds a cursor bound to a
 * transaction, and put() hands the entity's five string fields to the native cursor in two calls,
 * then stores the returned id back on the entity. Property ids come from GroupUser_ and must match
 * the model that MyObjectBox builds.
 */
package com.mireno.office.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class GroupUserCursor extends Cursor<GroupUser> {
    @Internal
    static final class Factory implements CursorFactory<GroupUser> {
        @Override
        public Cursor<GroupUser> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GroupUserCursor(tx, cursor, boxStore);
        }
    }
    private static final GroupUser_.GroupUserIdGetter __ID_GETTER = GroupUser_.__ID_GETTER;
    /**
     * Property ids are read once from GroupUser_, for example gid is 2 and uhead is 6, the same
     * ids that MyObjectBox assigns.
     */
    private static final int __ID_gid = GroupUser_.gid.id;
    private static final int __ID_gname = GroupUser_.gname.id;
    private static final int __ID_uid = GroupUser_.uid.id;
    private static final int __ID_uname = GroupUser_.uname.id;
    private static final int __ID_uhead = GroupUser_.uhead.id;

    public GroupUserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GroupUser_.__INSTANCE, boxStore);
    }
    @Override
    public long getId(GroupUser entity) {
        return __ID_GETTER.getId(entity);
    }
    @Override
    public long put(GroupUser entity) {
        String gid = entity.gid;

        // A null field gets property id 0, which tells the collect call to skip that slot.
        int __id2 = gid != null ? __ID_gid : 0;

        String gname = entity.gname;

        int __id3 = gname != null ? __ID_gname : 0;

        String uid = entity.uid;

        int __id4 = uid != null ? __ID_uid : 0;

        String uname = entity.uname;

        int __id5 = uname != null ? __ID_uname : 0;

        // This is the first of two calls: PUT_FLAG_FIRST starts the record and carries the first
        // four strings, and the PUT_FLAG_COMPLETE call below finishes it.
        collect400000(
                this.cursor, 0, PUT_FLAG_FIRST,
                __id2, gid,
                __id3, gname,
                __id4, uid,
                __id5, uname
        );

        String uhead = entity.uhead;

        int __id6 = uhead != null ? __ID_uhead : 0;

        // The closing call passes the real entity.id and uhead, and every other slot has id 0 and
        // is ignored. Its return value is the id the store used, which can differ from entity.id,
        // for example when that was 0.
        long __assignedId = collect313311(
                this.cursor, entity.id, PUT_FLAG_COMPLETE,
                __id6, uhead,
                0, null,
                0, null,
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
        entity.id = __assignedId;

        return __assignedId;
    }
}
