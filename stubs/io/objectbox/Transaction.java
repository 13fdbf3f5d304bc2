/*
 * Stand-in for the object store's Transaction: one write to one box, not the vendor's code.
 */
package io.objectbox;

/**
 * A write of one or more objects into one box. The generated cursors only receive it; the box
 * writes its file once the transaction's puts are done.
 */
public class Transaction {

    final BoxStore store;

    final Box<?> box;

    Transaction(BoxStore store, Box<?> box) {
        this.store = store;
        this.box = box;
    }
}
