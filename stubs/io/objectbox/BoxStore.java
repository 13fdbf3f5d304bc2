/*
 * Stand-in for the object store's BoxStore: one box per registered entity, kept in the store's
 * directory; not the vendor's code.
 */
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Made by BoxStoreBuilder.build(). Each box loads its file from the directory, so a store built
 * again on the same directory sees what was put before.
 */
public class BoxStore {

    final File directory;

    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    private long cursorHandles;

    BoxStore(File directory, List<EntityInfo<?>> entities) {
        this.directory = directory;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Could not create " + directory);
        }
        for (EntityInfo<?> info : entities) {
            addBox(info);
        }
    }

    private <T> void addBox(EntityInfo<T> info) {
        boxes.put(info.getEntityClass(), new Box<>(this, info));
    }

    /**
     * @throws IllegalArgumentException if the class is not a registered entity
     */
    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }

    synchronized long nextCursorHandle() {
        return ++cursorHandles;
    }
}
