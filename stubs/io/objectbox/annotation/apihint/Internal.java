/*
 * Stand-in for the object store's @Internal API hint: a plain marker annotation, not the vendor's
 * code.
 */
package io.objectbox.annotation.apihint;

/**
 * Marks generated members that only the store and the generated code use.
 */
public @interface Internal {
}
