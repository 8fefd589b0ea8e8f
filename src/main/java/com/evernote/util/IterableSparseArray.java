/*
 * Makes a SparseArray usable in for-each loops. It yields the values in ascending key order
 * through valueAt, and never exposes the keys.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

public class IterableSparseArray<E> extends SparseArray<E> implements Iterable<E> {

    @NonNull
    @Override
    public Iterator<E> iterator() {
        // An empty array returns the shared empty iterator. The raw cast lets both branches share
        // one return type.
        return (Iterator) (this.size() == 0 ? Collections.emptyIterator() : new SparseArrayIterator(this));
    }

    private static final class SparseArrayIterator<E> implements Iterator<E> {

        SparseArrayIterator(SparseArray<E> array) {
            this.array = array;
            // The size is captured here, so hasNext compares against the size the array had when
            // iteration began.
            this.size = array.size();
        }

        @Override
        public boolean hasNext() {
            return this.index < this.size;
        }

        @Override
        public E next() {
            E e = this.array.valueAt(this.index);
            this.index++;
            return e;
        }

        private int index;
        private final SparseArray<E> array;
        private final int size;
    }
}
