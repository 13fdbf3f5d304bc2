/*
 * Describes the DepartProfile entity to ObjectBox: its database name, class, entity id and four
 * properties, plus how to read an entity's id and open a cursor for it. The store reads these
 * through the EntityInfo getters. DepartProfileCursor takes its property ids from the static
 * Property fields here, so those ids and the store's model must agree.
 */
package com.mireno.office.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class DepartProfile_ implements EntityInfo<DepartProfile> {
    public final static String __DB_NAME = "DepartProfile";
    public final static Class<DepartProfile> __ENTITY_CLASS = DepartProfile.class;
    public final static CursorFactory<DepartProfile> __CURSOR_FACTORY = new DepartProfileCursor.Factory();
    @Internal
    final static DepartProfileIdGetter __ID_GETTER = new DepartProfileIdGetter();

    /**
     * The arguments are ordinal, property id, Java type and name; for id, true marks it as the
     * primary key and the final "id" is its database name.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");
    public final static Property content = new Property(1, 2, String.class, "content");
    public final static Property did = new Property(2, 3, String.class, "did");
    public final static Property createtime = new Property(3, 4, String.class, "createtime");
    /**
     * Listed in ordinal order, matching the first Property argument, 0 to 3.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[] {
            id,
            content,
            did,
            createtime
    };
    public final static Property __ID_PROPERTY = id;
    public final static DepartProfile_ __INSTANCE = new DepartProfile_();
    public final static int __ENTITY_ID = 5;
    public final static String __ENTITY_NAME = "DepartProfile";

    @Internal
    static final class DepartProfileIdGetter implements IdGetter<DepartProfile> {
        @Override
        public long getId(DepartProfile object) {
            return object.id;
        }
    }

    @Override
    public Class<DepartProfile> getEntityClass() {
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
    public IdGetter<DepartProfile> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DepartProfile> getCursorFactory() {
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
