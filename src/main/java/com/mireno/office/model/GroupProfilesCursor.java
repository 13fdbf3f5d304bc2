/*
 * ObjectBox cursor that writes GroupProfiles entities into the store. put pairs the gid and gname
 * strings and the keepFree flag with their property ids from GroupProfiles_, and sends them in one
 * native collect call. The returned id is stored back on the entity. Factory builds this cursor
 * for a transaction.
 */
package com.mireno.office.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class GroupProfilesCursor extends Cursor<GroupProfiles> {

    @Override
    public final long getId(GroupProfiles entity) {
        return ID_GETTER.getId(entity);
    }

    private static final int __ID_gid = GroupProfiles_.gid.id;
    private static final int __ID_gname = GroupProfiles_.gname.id;
    private static final int __ID_keepFree = GroupProfiles_.keepFree.id;

    @Override
    public final long put(GroupProfiles entity) {
        String gid = entity.gid;
        // A null string is passed with property id 0, like the unused string and byte-array slots
        // that follow it.
        int __id1 = gid != null ? __ID_gid : 0;
        String gname = entity.gname;
        int __id2 = gname != null ? __ID_gname : 0;

        // keepFree goes into the first long slot as 1 or 0, because the call has no boolean slot.
        // The third string slot is unused because the entity has only two strings.
        return entity.id = collect313311(cursor, entity.id, 3, __id1, gid, __id2, gname, 0, null, 0, null,
                __ID_keepFree, entity.keepFree ? 1L : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    }

    @Internal
    static final class Factory implements CursorFactory<GroupProfiles> {
        @Override
        public Cursor<GroupProfiles> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new GroupProfilesCursor(tx, cursorHandle, boxStore);
        }
    }

    private static final GroupProfiles_.GroupProfilesIdGetter ID_GETTER = GroupProfiles_.__ID_GETTER;

    public GroupProfilesCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GroupProfiles_.__INSTANCE, boxStore);
    }
}
