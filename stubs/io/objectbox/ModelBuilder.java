/*
 * Stand-in for the object store's ModelBuilder, as the generated MyObjectBox calls it; not the
 * vendor's code. The model is written as UTF-8 text lines, which BoxStoreBuilder reads back.
 */
package io.objectbox;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the model's bytes, one line per item:
 * <pre>
 * lastEntityId ID UID
 * lastIndexId ID UID
 * lastRelationId ID UID
 * entity NAME ID UID FLAGS
 * lastPropertyId ID UID
 * property NAME TYPE ID UID FLAGS
 * entityDone
 * </pre>
 */
public class ModelBuilder {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    private final StringBuilder text = new StringBuilder();

    public void lastEntityId(int id, long uid) {
        text.append("lastEntityId ").append(id).append(' ').append(uid).append('\n');
    }

    public void lastIndexId(int id, long uid) {
        text.append("lastIndexId ").append(id).append(' ').append(uid).append('\n');
    }

    public void lastRelationId(int id, long uid) {
        text.append("lastRelationId ").append(id).append(' ').append(uid).append('\n');
    }

    public EntityBuilder entity(String name) {
        return new EntityBuilder(name);
    }

    /**
     * Returns UTF-8 text lines that only this stub's BoxStoreBuilder reads, where the library's
     * ModelBuilder returns the model encoded as FlatBuffers.
     */
    public byte[] build() {
        return text.toString().getBytes(UTF_8);
    }

    public class EntityBuilder {

        private final String name;

        private int id;

        private long uid;

        private int flags;

        private int lastPropertyId;

        private long lastPropertyUid;

        private final List<PropertyBuilder> properties = new ArrayList<>();

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            this.lastPropertyId = id;
            this.lastPropertyUid = uid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name, type);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            text.append("entity ").append(name).append(' ').append(id).append(' ').append(uid)
                    .append(' ').append(flags).append('\n');
            text.append("lastPropertyId ").append(lastPropertyId).append(' ').append(lastPropertyUid).append('\n');
            for (PropertyBuilder property : properties) {
                text.append("property ").append(property.name).append(' ').append(property.type)
                        .append(' ').append(property.id).append(' ').append(property.uid)
                        .append(' ').append(property.flags).append('\n');
            }
            text.append("entityDone\n");
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {

        private final String name;

        private final int type;

        private int id;

        private long uid;

        private int flags;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
