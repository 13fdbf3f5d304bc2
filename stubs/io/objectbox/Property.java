/*
 * Stand-in for the object store's Property, with the constructors the generated *_ classes call;
 * not the vendor's code.
 */
package io.objectbox;

/**
 * One property of an entity. name is the entity's field name (objects read from the store are
 * filled by it), id is the property id in the model (the key its value is stored under).
 */
public class Property {

    public final int ordinal;

    public final int id;

    public final Class<?> type;

    public final String name;

    public final boolean isId;

    public final String dbName;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this(ordinal, id, type, name, false, name);
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.dbName = dbName;
    }

    @Override
    public String toString() {
        return "Property \"" + name + "\" (id " + id + ")";
    }
}
