package com.evernote.util;

/**
 * Random numbers in [0, 1).
 */
public interface RandomSource {
    double random();

    /** Backed by Math.random(). */
    RandomSource DEFAULT = Math::random;
}
