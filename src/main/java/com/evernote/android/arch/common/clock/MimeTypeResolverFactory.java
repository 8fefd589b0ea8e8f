/*
 * Hands out the single MimeTypeResolver.INSTANCE through one shared factory. If that instance is
 * null, get() throws a NullPointerException with the given message rather than returning it.
 */
package com.evernote.android.arch.common.clock;

public final class MimeTypeResolverFactory implements dagger.internal.Factory {
    private static final MimeTypeResolverFactory INSTANCE = new MimeTypeResolverFactory();

    public static MimeTypeResolverFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        MimeTypeResolver mimeTypeResolver = MimeTypeResolver.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(mimeTypeResolver, "Cannot return null from a non-@Nullable @Provides method");
        return mimeTypeResolver;
    }
}
