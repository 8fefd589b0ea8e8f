/*
 * Chained comparisons start from the shared EQUAL object returned by getInstance. EQUAL runs each
 * compare and returns itself on a tie, or the LESS or GREATER constant on a difference. Those two
 * are ConstantResult objects whose compare methods skip their arguments and return themselves, so
 * the first non-zero comparison decides the outcome and getValue yields -1, 0 or 1.
 */
package com.evernote.util;

import java.util.Comparator;

/**
 * Chains comparisons: once a comparison finds a difference, the later ones are skipped and
 * {@link #getValue()} returns that first non-zero result.
 */
public abstract class ComparisonResult {
    protected static final ComparisonResult EQUAL = new ComparisonResult() {
        private ComparisonResult fromSign(int sign) {
            // Any negative or positive sign becomes the -1 or 1 constant, so comparators
            // returning, say, -42 still give getValue() == -1.
            if (sign < 0) return LESS;
            if (sign > 0) return GREATER;
            return EQUAL; // returns same instance
        }

        @Override
        public ComparisonResult compareInts(int first, int second) {
            return fromSign(Integer.compare(first, second));
        }

        // Worked: compareBooleans(true, false) maps to -1 and returns LESS; compareBooleans(false,
        // true) returns GREATER.
        @Override
        public ComparisonResult compareBooleans(boolean first, boolean second) {
            // true sorts before false
            return fromSign(first == second ? 0 : first ? -1 : 1);
        }

        @Override
        public <T> ComparisonResult compareWith(T first, T second, Comparator<T> comparator) {
            // The comparator is called only while the chain is still equal, so it is never invoked
            // after an earlier difference.
            return fromSign(comparator.compare(first, second));
        }

        @Override
        public int getValue() {
            return 0;
        }
    };
    /**
     * Example: getInstance().compareInts(3, 5).compareInts(9, 1).getValue() gives LESS from the
     * first step, which then keeps itself, so -1.
     */
    protected static final ComparisonResult LESS = new ConstantResult(-1);
    protected static final ComparisonResult GREATER = new ConstantResult(1);

    public static ComparisonResult getInstance() {
        return EQUAL;
    }

    public abstract int getValue();

    public abstract ComparisonResult compareInts(int first, int second);

    public abstract ComparisonResult compareBooleans(boolean first, boolean second);

    public abstract <T> ComparisonResult compareWith(T first, T second, Comparator<T> comparator);

    private static final class ConstantResult extends ComparisonResult {
        private final int value;

        protected ConstantResult(int result) {
            value = result;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public ComparisonResult compareInts(int first, int second) {
            return this;
        }

        @Override
        public ComparisonResult compareBooleans(boolean first, boolean second) {
            return this;
        }

        @Override
        public <T> ComparisonResult compareWith(T first, T second, Comparator<T> comparator) {
            return this;
        }
    }
}
