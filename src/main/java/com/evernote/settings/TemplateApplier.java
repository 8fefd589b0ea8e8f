/*
 * Singleton factory whose get returns Shape.DEFAULT on every call, first passing it through
 * CursorUtils.checkNotNull with the message shown.
 */
package com.evernote.settings;

import app.market.CursorUtils;
import app.inject.Factory;

public final class TemplateApplier implements Factory {
    private static final TemplateApplier INSTANCE = new TemplateApplier();

    public static TemplateApplier getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        Shape shape = Shape.DEFAULT;
        CursorUtils.checkNotNull(shape, "Cannot return null from a non-@Nullable @Provides method");
        return shape;
    }
}
