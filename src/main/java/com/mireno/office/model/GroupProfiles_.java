/*
 * Describes the GroupProfiles entity to ObjectBox: its names, its entity id, the four stored
 * properties in order, the key property, the id getter and the cursor factory. The EntityInfo
 * getters return these static constants, and GroupProfilesCursor reads its property ids and id
 * getter from this class.
 */
package com.mireno.office.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Build time metadata and utilities for GroupProfiles.
 */
public final class GroupProfiles_ implements EntityInfo<GroupProfiles> {

    public static final String __ENTITY_NAME = "GroupProfiles";

    public static final String __DB_NAME = "GroupProfiles";

    public static final int __ENTITY_ID = 4;

    public static final Class<GroupProfiles> __ENTITY_CLASS = GroupProfiles.class;

    public static final CursorFactory<GroupProfiles> __CURSOR_FACTORY = new GroupProfilesCursor.Factory();

    /**
     * The id getter, factory and instance are created once when the class loads and shared by
     * every caller.
     */
    @Internal
    static final GroupProfilesIdGetter __ID_GETTER = new GroupProfilesIdGetter();

    public final static GroupProfiles_ __INSTANCE = new GroupProfiles_();

    /**
     * The first two arguments are the position in __ALL_PROPERTIES and the property id; the true
     * argument marks id as the key property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");

    public final static Property gid = new Property(1, 2, String.class, "gid");

    public final static Property gname = new Property(2, 3, String.class, "gname");

    /**
     * Declared here as a boolean property, while the cursor writes it through a long slot as 1 or
     * 0.
     */
    public final static Property keepFree = new Property(3, 4, boolean.class, "keepFree");

    /**
     * Listed in the same order as each property's first argument, 0 to 3.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            id,
            gid,
            gname,
            keepFree
    };

    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<GroupProfiles> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GroupProfiles> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GroupProfiles> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }


    @Internal
    static final class GroupProfilesIdGetter implements IdGetter<GroupProfiles> {
        /**
         * Reads the id field directly; GroupProfilesCursor.getId delegates to this method.
         */
        public long getId(GroupProfiles object) {
            return object.id;
        }
    }

}
