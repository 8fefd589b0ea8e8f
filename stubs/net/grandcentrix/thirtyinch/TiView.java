// Stand-in for the ThirtyInch presenter library (not served): a presenter that a view attaches to
// and detaches from, and that tells observers each change of its state.
package net.grandcentrix.thirtyinch;

/** A view that a presenter drives. */
public interface TiView {
}
