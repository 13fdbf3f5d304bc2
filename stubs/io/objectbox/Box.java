/*
 * Stand-in for the object store's Box: the objects of one entity, kept in memory and in one file in
 * the store's directory; not the vendor's code.
 */
package io.objectbox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.query.QueryBuilder;

/**
 * Each object is stored as a record, a map of property id to the value that the generated cursor
 * handed over, under the object's id. Objects read back are new instances (no-arg constructor)
 * whose fields are set by property name. Every change rewrites the box's file
 * (DbName.dat: the next free id and the records, by Java serialization).
 */
public class Box<T> {

    private final BoxStore store;

    private final EntityInfo<T> entityInfo;

    private final File file;

    private TreeMap<Long, HashMap<Integer, Object>> records = new TreeMap<>();

    private long nextId = 1;

    @SuppressWarnings("unchecked")
    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
        this.file = new File(store.directory, entityInfo.getDbName() + ".dat");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                nextId = in.readLong();
                records = (TreeMap<Long, HashMap<Integer, Object>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Could not read " + file, e);
            }
        }
    }

    /**
     * Puts the object through its generated cursor. An id of 0 gets the next free id, which is
     * written back into the object; any other id overwrites (or creates) that record.
     *
     * @return the object's id
     */
    public synchronized long put(T entity) {
        long id = createCursor().put(entity);
        save();
        return id;
    }

    public synchronized void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Cursor<T> cursor = createCursor();
        for (T entity : entities) {
            cursor.put(entity);
        }
        save();
    }

    /**
     * @return the objects whose string property equals value (case-sensitive), by id
     */
    public List<T> find(Property property, String value) {
        return query().equal(property, value).build().find();
    }

    public synchronized void remove(Collection<T> entities) {
        for (T entity : entities) {
            records.remove(entityInfo.getIdGetter().getId(entity));
        }
        save();
    }

    public synchronized void removeAll() {
        records.clear();
        save();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    private Cursor<T> createCursor() {
        Transaction tx = new Transaction(store, this);
        return entityInfo.getCursorFactory().createCursor(tx, store.nextCursorHandle(), store);
    }

    /**
     * Called by the cursor when a record is complete.
     */
    synchronized long putRecord(long keyId, HashMap<Integer, Object> record) {
        long id = keyId == 0 ? nextId : keyId;
        if (id >= nextId) {
            nextId = id + 1;
        }
        records.put(id, record);
        return id;
    }

    /**
     * A copy of all records by id, for queries.
     */
    @Internal
    public synchronized List<Map.Entry<Long, HashMap<Integer, Object>>> records() {
        List<Map.Entry<Long, HashMap<Integer, Object>>> copy = new ArrayList<>();
        for (Map.Entry<Long, HashMap<Integer, Object>> record : records.entrySet()) {
            copy.add(new AbstractMap.SimpleImmutableEntry<>(record));
        }
        return copy;
    }

    /**
     * The stored value of a property: the key for the id property, else the record's value or null.
     */
    @Internal
    public static Object valueOf(Map.Entry<Long, HashMap<Integer, Object>> record, Property property) {
        return property.isId ? record.getKey() : record.getValue().get(property.id);
    }

    /**
     * Makes a new object from a record, setting each field named like a property.
     */
    @Internal
    public T read(Map.Entry<Long, HashMap<Integer, Object>> record) {
        try {
            Constructor<T> constructor = entityInfo.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property property : entityInfo.getAllProperties()) {
                Object value = valueOf(record, property);
                if (value == null) {
                    continue;
                }
                Field field = entityInfo.getEntityClass().getDeclaredField(property.name);
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == long.class || type == Long.class) {
                    field.set(entity, ((Number) value).longValue());
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, ((Number) value).intValue());
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, ((Number) value).longValue() != 0);
                } else {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read " + entityInfo.getEntityName() + " " + record.getKey(), e);
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeLong(nextId);
            out.writeObject(records);
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file, e);
        }
    }
}
