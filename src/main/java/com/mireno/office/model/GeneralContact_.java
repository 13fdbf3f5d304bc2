/*
 * Describes the GeneralContact entity to ObjectBox: its names, its entity id, the five stored
 * properties in order, the key property, how to read an entity's id, and the factory for its
 * cursor. The EntityInfo getters return these static constants unchanged. GeneralContactCursor
 * reads its property ids and id getter from this class.
 */
package com.mireno.office.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Build time metadata and utilities for GeneralContact.
 */
public final class GeneralContact_ implements EntityInfo<GeneralContact> {

    public static final String __ENTITY_NAME = "GeneralContact";

    public static final String __DB_NAME = "GeneralContact";

    public static final int __ENTITY_ID = 2;

    public static final Class<GeneralContact> __ENTITY_CLASS = GeneralContact.class;

    /**
     * The cursor factory, id getter and instance are created once when the class loads, and every
     * caller shares them.
     */
    public static final CursorFactory<GeneralContact> __CURSOR_FACTORY = new GeneralContactCursor.Factory();

    @Internal
    static final GeneralContactIdGetter __ID_GETTER = new GeneralContactIdGetter();
    
    public final static GeneralContact_ __INSTANCE = new GeneralContact_();

    /**
     * The first two arguments are the position in __ALL_PROPERTIES and the property id, 0 and 1
     * here; the true argument marks id as the key property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");

    public final static Property account = new Property(1, 2, String.class, "account");

    public final static Property head = new Property(2, 3, String.class, "head");

    public final static Property name = new Property(3, 4, String.class, "name");

    public final static Property timestamp = new Property(4, 5, long.class, "timestamp");

    /**
     * Listed in the same order as each property's first argument, 0 to 4.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            id,
            account,
            head,
            name,
            timestamp
    };

    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<GeneralContact> getEntityClass() {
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
    public IdGetter<GeneralContact> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GeneralContact> getCursorFactory() {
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
    static final class GeneralContactIdGetter implements IdGetter<GeneralContact> {
        /**
         * Reads the id field directly; GeneralContactCursor.getId delegates to this method.
         */
        public long getId(GeneralContact object) {
            return object.id;
         }
    }

}
