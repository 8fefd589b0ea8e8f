package com.evernote.android.arch.common.clock;

public final class ThirdSingletonFactory implements dagger.internal.Factory {
    private static final ThirdSingletonFactory INSTANCE = new ThirdSingletonFactory();

    public static ThirdSingletonFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        MimeTypeResolver mimeTypeResolver = MimeTypeResolver.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(mimeTypeResolver, "Cannot return null from a non-@Nullable @Provides method");
        return mimeTypeResolver;
    }
}
