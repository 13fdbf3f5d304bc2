/*
 * Stand-in for the object store's EntityInfo, as the generated *_ classes implement it; not the
 * vendor's code.
 */
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Describes one entity: its class, names, id in the model, properties and generated helpers.
 */
public interface EntityInfo<T> {

    Class<T> getEntityClass();

    String getDbName();

    Property[] getAllProperties();

    Property getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();

    int getEntityId();

    String getEntityName();
}
