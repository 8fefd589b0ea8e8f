// Stand-in for the ThirtyInch presenter library (not served): a presenter that a view attaches to
// and detaches from, and that tells observers each change of its state.
package net.grandcentrix.thirtyinch;

/** Undoes a registration. */
public interface Removable {
    void remove();
}
