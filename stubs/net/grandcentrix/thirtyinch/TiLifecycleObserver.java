// Stand-in for the ThirtyInch presenter library (not served): a presenter that a view attaches to
// and detaches from, and that tells observers each change of its state.
package net.grandcentrix.thirtyinch;

/** Told of each state change of a presenter, before and after its callback runs. */
public interface TiLifecycleObserver {
    void onChange(TiPresenter.State state, boolean hasLifecycleMethodBeenCalled);
}
