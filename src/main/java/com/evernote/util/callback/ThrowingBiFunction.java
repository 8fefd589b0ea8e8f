/*
 * Two-argument function whose invoke may throw any checked exception.
 */
package com.evernote.util.callback;

public interface ThrowingBiFunction<P1, P2, R> {
    R invoke(P1 p1, P2 p2) throws Exception;
}
