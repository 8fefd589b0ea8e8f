/*
 * Collects the whole source, ranking each item with the RankFunction. After the source completes,
 * it emits only the items that share the highest rank, in arrival order. Nothing is emitted before
 * completion, and an error skips the emission.
 */
package com.evernote.lifecycle;

import com.evernote.rx.lifecycle.rank.RankFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class MaxRankCollector implements ObservableTransformer {
  final RankFunction rank;

  /**
   * Kept on the transformer and reset to 0 when each subscription starts. Starting at 0 drops items
   * ranked below 0.
   */
  int maxRank;

  MaxRankCollector(RankFunction rank) {
    this.rank = rank;
    this.maxRank = 0;
  }

  @Override
  public ObservableSource apply(Observable source) {
    return source.collect(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        maxRank = 0;
        return new ArrayList<>();
      }
    }, new BiConsumer<Object, Object>() {
      @Override
      public void accept(Object o, Object s) throws Exception {
        List<Object> list = (List<Object>) o;

        int r = rank.apply(s);

        // Example: ranks 1, 3, 2, 3 give the list [1], then clear it to [3], ignore the 2, then
        // append the second 3, so both rank-3 items are emitted.
        if (r == maxRank) {
          list.add(s);
        } else if (r > maxRank) {
          list.clear();
          list.add(s);

          maxRank = r;
        }
      }
    }).flattenAsObservable(new Function<Object, Iterable<Object>>() {
      @Override
      public Iterable<Object> apply(Object o) throws Exception {
        return (List<Object>) o;
      }
    });
  }
}
