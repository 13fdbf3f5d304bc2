/*
 * Stand-in for the object store's BoxStoreBuilder, with the calls MyObjectBox and BoxStoreManager
 * make; not the vendor's code.
 */
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the model (ModelBuilder's bytes), the entities and the directory, and builds the store.
 * build() checks each entity against the model: the model must hold an entity of the same name
 * and id, with every property of the EntityInfo under the same name and id.
 */
public class BoxStoreBuilder {

    private final byte[] model;

    private final List<EntityInfo<?>> entities = new ArrayList<>();

    private File directory;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
        return this;
    }

    /**
     * The directory that holds the store's files; it is created if missing.
     */
    public BoxStoreBuilder directory(File directory) {
        this.directory = directory;
        return this;
    }

    public BoxStore build() {
        if (directory == null) {
            throw new IllegalStateException("No directory set for the store");
        }
        // entity name -> its id, and entity name -> (property name -> property id)
        Map<String, Integer> entityIds = new HashMap<>();
        Map<String, Map<String, Integer>> propertyIds = new HashMap<>();
        String current = null;
        for (String line : new String(model, ModelBuilder.UTF_8).split("\n")) {
            String[] words = line.split(" ");
            if ("entity".equals(words[0])) {
                current = words[1];
                entityIds.put(current, Integer.parseInt(words[2]));
                propertyIds.put(current, new HashMap<String, Integer>());
            } else if ("property".equals(words[0])) {
                propertyIds.get(current).put(words[1], Integer.parseInt(words[3]));
            }
        }
        for (EntityInfo<?> info : entities) {
            Integer id = entityIds.get(info.getEntityName());
            if (id == null || id != info.getEntityId()) {
                throw new IllegalStateException("Entity " + info.getEntityName() + " with id " + info.getEntityId()
                        + " does not match the model (id " + id + ")");
            }
            for (Property property : info.getAllProperties()) {
                Integer propertyId = propertyIds.get(info.getEntityName()).get(property.name);
                if (propertyId == null || propertyId != property.id) {
                    throw new IllegalStateException(info.getEntityName() + "." + property.name + " with id " + property.id
                            + " does not match the model (id " + propertyId + ")");
                }
            }
        }
        return new BoxStore(directory, entities);
    }
}
