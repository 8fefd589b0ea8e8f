/*
 * Dagger factory singleton whose get creates a new PathCommand on every call, with no dependencies
 * to inject.
 */
package com.evernote.ui.templates.gallery;

public final class TemplateGalleryPresenterFactory implements dagger.internal.Factory {

    private final static TemplateGalleryPresenterFactory INSTANCE = new TemplateGalleryPresenterFactory();

    public static TemplateGalleryPresenterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new PathCommand();
    }
}
