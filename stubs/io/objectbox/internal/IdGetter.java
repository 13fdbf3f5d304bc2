/*
 * Stand-in for the object store's IdGetter, as the generated *_ classes implement it; not the
 * vendor's code.
 */
package io.objectbox.internal;

/**
 * Reads the id field of an entity object.
 */
public interface IdGetter<T> {
    long getId(T object);
}
