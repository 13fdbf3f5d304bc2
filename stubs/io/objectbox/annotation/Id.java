/*
 * Stand-in for the object store's @Id annotation: a plain marker, not the vendor's code.
 */
package io.objectbox.annotation;

/**
 * Marks the long field that holds the object's id (0 until the object is first put).
 */
public @interface Id {
}
