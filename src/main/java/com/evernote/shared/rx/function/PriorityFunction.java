package com.evernote.shared.rx.function;

/**
 * Scores an item for {@link com.evernote.shared.rx.RxTransformers#prioritize}: a higher score comes
 * first, a negative score drops the item.
 */
public interface PriorityFunction<T> {
    int apply(T item) throws Exception;
}
