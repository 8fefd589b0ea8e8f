/*
 * Dagger-style factory singleton that returns a new java.util.Random on each get call, with the
 * null check that a non-nullable provider requires.
 */
package com.evernote.util;

import java.util.Random;

public final class RandomFactory implements dagger.internal.Factory<Random> {
    private static final RandomFactory INSTANCE = new RandomFactory();

    public static RandomFactory getInstance() {
        return INSTANCE;
    }

    public Random get() {
        Random random = new Random();
        dagger.internal.Preconditions.checkNotNull(random, "Cannot return null from a non-@Nullable @Provides method");
        return random;
    }
}
