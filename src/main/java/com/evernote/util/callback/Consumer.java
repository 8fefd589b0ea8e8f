/*
 * Callback that receives one value and returns nothing.
 */
package com.evernote.util.callback;

public interface Consumer<T> {
    void accept(T t);
}
