/*
 * Writes UserProfile objects into an ObjectBox store. The Factory creates a cursor per
 * transaction, and put() sends the eight string fields in two batches of four, then copies the
 * returned id onto the entity. Property ids come from UserProfile_.
 */
package com.mireno.office.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserProfileCursor extends Cursor<UserProfile> {
    @Internal
    static final class Factory implements CursorFactory<UserProfile> {
        @Override
        public Cursor<UserProfile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserProfileCursor(tx, cursor, boxStore);
        }
    }
    private static final UserProfile_.UserProfileIdGetter __ID_GETTER = UserProfile_.__ID_GETTER;
    /**
     * Cached property ids run from sid at 2 up to dName at 9; id 1 belongs to the id property,
     * which is passed separately.
     */
    private static final int __ID_sid = UserProfile_.sid.id;
    private static final int __ID_did = UserProfile_.did.id;
    private static final int __ID_name = UserProfile_.name.id;
    private static final int __ID_account = UserProfile_.account.id;
    private static final int __ID_head = UserProfile_.head.id;
    private static final int __ID_phone = UserProfile_.phone.id;
    private static final int __ID_zName = UserProfile_.zName.id;
    private static final int __ID_dName = UserProfile_.dName.id;

    public UserProfileCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserProfile_.__INSTANCE, boxStore);
    }
    @Override
    public long getId(UserProfile entity) {
        return __ID_GETTER.getId(entity);
    }
    @Override
    public long put(UserProfile entity) {
        String sid = entity.sid;

        // Null fields map to property id 0, so the native call skips them; a profile with only
        // name set sends one real id, 4.
        int __id2 = sid != null ? __ID_sid : 0;

        String did = entity.did;

        int __id3 = did != null ? __ID_did : 0;

        String name = entity.name;

        int __id4 = name != null ? __ID_name : 0;

        String account = entity.account;

        int __id5 = account != null ? __ID_account : 0;

        // The first batch, flagged PUT_FLAG_FIRST with id 0, carries sid, did, name and account,
        // and the second call completes the record.
        collect400000(
                this.cursor, 0, PUT_FLAG_FIRST,
                __id2, sid,
                __id3, did,
                __id4, name,
                __id5, account
        );

        String head = entity.head;

        int __id6 = head != null ? __ID_head : 0;

        String phone = entity.phone;

        int __id7 = phone != null ? __ID_phone : 0;

        String zName = entity.zName;

        int __id8 = zName != null ? __ID_zName : 0;

        String dName = entity.dName;

        int __id9 = dName != null ? __ID_dName : 0;

        // The second batch passes entity.id with PUT_FLAG_COMPLETE and the other four strings. Its
        // return value is the id actually used, which is written back so a later put of the same
        // object targets that id.
        long __assignedId = collect400000(
                this.cursor, entity.id, PUT_FLAG_COMPLETE,
                __id6, head,
                __id7, phone,
                __id8, zName,
                __id9, dName
        );
        entity.id = __assignedId;

        return __assignedId;
    }
}
