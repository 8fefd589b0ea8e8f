package com.evernote.util;

/**
 * Mutable box with a public field, so a lambda or callee can set a value that the caller then
 * reads.
 */
public class ValueHolder<T> {
    public T value;

    public ValueHolder(T t) {
        this.value = t;
    }
}
