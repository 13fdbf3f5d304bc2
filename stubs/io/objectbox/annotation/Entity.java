/*
 * Stand-in for the object store's @Entity annotation: a plain marker, not the vendor's code. The
 * store learns its entities from the EntityInfo classes handed to BoxStoreBuilder.entity.
 */
package io.objectbox.annotation;

/**
 * Marks a class whose objects are kept in a box.
 */
public @interface Entity {
}
