/*
 * Stand-in for the object store's CursorFactory, as the generated cursors implement it; not the
 * vendor's code.
 */
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Makes the generated cursor of one entity for a write.
 */
public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
