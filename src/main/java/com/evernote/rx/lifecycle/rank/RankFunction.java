package com.evernote.rx.lifecycle.rank;

/**
 * Ranks an item; a collector keeps the items of the highest rank.
 */
public interface RankFunction<T> {
    int apply(T item) throws Exception;
}
