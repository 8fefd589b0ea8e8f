/*
 * Provides a transformer that buffers a whole stream, then filters and reorders its items by an
 * integer score.
 */
package com.evernote.shared.rx;

import com.evernote.shared.rx.function.PriorityFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/** Reusable stream transformers. */
public final class RxTransformers {

    private RxTransformers() {
    }

    /**
     * Scores each item once, drops those with a negative score and emits the rest, highest score
     * first (items of equal score keep their order), once the source completes.
     */
    public static <T> ObservableTransformer<T, T> prioritize(final PriorityFunction<T> priority) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // toList buffers every item, so nothing is emitted before the source completes, an
                // endless source emits nothing, and an empty source completes empty.
                return upstream.toList().flatMapObservable(items -> {
                    final List<T> kept = new ArrayList<>();
                    final List<Integer> scores = new ArrayList<>();
                    for (T item : items) {
                        // An exception thrown by the score function ends the stream with that
                        // error.
                        int score = priority.apply(item);
                        if (score >= 0) {
                            kept.add(item);
                            scores.add(score);
                        }
                    }
                    // Positions into kept are sorted rather than the items, so each score is read
                    // back instead of recomputed; Collections.sort is stable, so equal scores stay
                    // in source order.
                    List<Integer> order = new ArrayList<>();
                    for (int i = 0; i < kept.size(); i++) {
                        order.add(i);
                    }
                    Collections.sort(order, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer a, Integer b) {
                            // Comparing b to a sorts high to low: scores A=2, B=-1, C=5, D=2 keep
                            // A, C, D and emit C, A, D.
                            return Integer.compare(scores.get(b), scores.get(a));
                        }
                    });
                    List<T> sorted = new ArrayList<>();
                    for (Integer i : order) {
                        sorted.add(kept.get(i));
                    }
                    return Observable.fromIterable(sorted);
                });
            }
        };
    }
}
