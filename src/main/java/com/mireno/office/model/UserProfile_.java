/*
 * Describes the UserProfile entity to ObjectBox: its database name, entity id 1, nine properties
 * with ordinals and property ids, an id getter and the cursor factory. MyObjectBox registers
 * __INSTANCE with the store builder, and UserProfileCursor takes its property ids from the static
 * Property fields here.
 */
package com.mireno.office.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserProfile_ implements EntityInfo<UserProfile> {
    public final static String __DB_NAME = "UserProfile";
    public final static Class<UserProfile> __ENTITY_CLASS = UserProfile.class;
    /**
     * Static initialisation creates the factory and the id getter once, before __INSTANCE, so
     * every caller shares the same objects.
     */
    public final static CursorFactory<UserProfile> __CURSOR_FACTORY = new UserProfileCursor.Factory();
    @Internal
    final static UserProfileIdGetter __ID_GETTER = new UserProfileIdGetter();

    /**
     * Each Property takes its position in __ALL_PROPERTIES first and its model property id second,
     * so ordinals run 0 to 8 and ids 1 to 9; only id is marked as the id property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");
    public final static Property sid = new Property(1, 2, String.class, "sid");
    public final static Property did = new Property(2, 3, String.class, "did");
    public final static Property name = new Property(3, 4, String.class, "name");
    public final static Property account = new Property(4, 5, String.class, "account");
    public final static Property head = new Property(5, 6, String.class, "head");
    public final static Property phone = new Property(6, 7, String.class, "phone");
    public final static Property zName = new Property(7, 8, String.class, "zName");
    public final static Property dName = new Property(8, 9, String.class, "dName");
    /**
     * Order must follow the ordinals, e.g. __ALL_PROPERTIES[7] is zName.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[] {
            id,
            sid,
            did,
            name,
            account,
            head,
            phone,
            zName,
            dName
    };
    public final static Property __ID_PROPERTY = id;
    public final static UserProfile_ __INSTANCE = new UserProfile_();
    /**
     * Has to equal the entity id 1 that MyObjectBox.getModel() gives UserProfile.
     */
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "UserProfile";

    @Internal
    static final class UserProfileIdGetter implements IdGetter<UserProfile> {
        @Override
        public long getId(UserProfile object) {
            return object.id;
        }
    }

    @Override
    public Class<UserProfile> getEntityClass() {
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
    public IdGetter<UserProfile> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserProfile> getCursorFactory() {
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
