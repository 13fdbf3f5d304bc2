/*
 * Describes the GroupUser entity to ObjectBox: its database name, entity id 3, its six properties
 * with their ordinals and property ids, how to read an object's id, and which factory makes
 * cursors for it. MyObjectBox registers __INSTANCE with the store builder, and GroupUserCursor
 * reads its property ids from these static fields.
 */
package com.mireno.office.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class GroupUser_ implements EntityInfo<GroupUser> {
    public final static String __DB_NAME = "GroupUser";
    public final static Class<GroupUser> __ENTITY_CLASS = GroupUser.class;
    public final static CursorFactory<GroupUser> __CURSOR_FACTORY = new GroupUserCursor.Factory();
    @Internal
    final static GroupUserIdGetter __ID_GETTER = new GroupUserIdGetter();

    /**
     * The first Property argument is the position in __ALL_PROPERTIES (0 to 5) and the second is
     * the property id used in MyObjectBox; only id is flagged as the id property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");
    public final static Property gid = new Property(1, 2, String.class, "gid");
    public final static Property gname = new Property(2, 3, String.class, "gname");
    public final static Property uid = new Property(3, 4, String.class, "uid");
    public final static Property uname = new Property(4, 5, String.class, "uname");
    public final static Property uhead = new Property(5, 6, String.class, "uhead");
    /**
     * Order here must follow the ordinals above, so __ALL_PROPERTIES[3] is uid.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[] {
            id,
            gid,
            gname,
            uid,
            uname,
            uhead
    };
    public final static Property __ID_PROPERTY = id;
    public final static GroupUser_ __INSTANCE = new GroupUser_();
    /**
     * Must equal the entity id given to GroupUser in MyObjectBox.getModel(), which is 3.
     */
    public final static int __ENTITY_ID = 3;
    public final static String __ENTITY_NAME = "GroupUser";

    @Internal
    static final class GroupUserIdGetter implements IdGetter<GroupUser> {
        @Override
        public long getId(GroupUser object) {
            return object.id;
        }
    }

    @Override
    public Class<GroupUser> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GroupUser> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GroupUser> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

}
