/*
 * Checks RxTransformers.prioritize, scoring each item by the digit after its first letter, or -1
 * for "drop". Items must come out by descending score, the negative one must be removed, and ties
 * must keep their arrival order.
 */
package com.evernote.shared.rx;

import static org.junit.Assert.assertEquals;

import com.evernote.shared.rx.function.PriorityFunction;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

import org.junit.Test;

public class RxTransformersTest {

    @Test
    public void highestScoreFirstAndNegativeScoresDropped() {
        List<String> out = Observable.just("b1", "drop", "a2", "c1", "d2")
                .compose(RxTransformers.prioritize(new PriorityFunction<String>() {
                    @Override
                    public int apply(String item) {
                        // Scores: b1=1, drop=-1, a2=2, c1=1, d2=2, which gives a2, d2, then b1,
                        // c1.
                        return item.equals("drop") ? -1 : item.charAt(1) - '0';
                    }
                }))
                .toList().blockingGet();
        // Equal scores keep their order.
        assertEquals(Arrays.asList("a2", "d2", "b1", "c1"), out);
    }
}
