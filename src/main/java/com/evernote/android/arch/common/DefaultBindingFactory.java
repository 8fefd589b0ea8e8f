/*
 * Hands out the single DefaultBinding.INSTANCE through one shared factory. If that instance is
 * null, get() throws a NullPointerException with the given message instead of returning null.
 */
package com.evernote.android.arch.common;

public final class DefaultBindingFactory implements dagger.internal.Factory {
    private static final DefaultBindingFactory INSTANCE = new DefaultBindingFactory();

    public static DefaultBindingFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        DefaultBinding defaultBinding = DefaultBinding.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(defaultBinding, "Cannot return null from a non-@Nullable @Provides method");
        return defaultBinding;
    }
}
