/*
 * Abstract rendering strategy: subclasses size their output to a page size and pixel dimensions
 * and produce a bitmap from a page model, while renderPage only unpacks a PageHolder's id and
 * model.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;

import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.PUSizeF;

/**
 * Strategy for rendering pages.
 */
public abstract class PageBitmapRenderer {


    public abstract void resize(PUSizeF pageSize, int width, int height);
    /**
     * Render bitmap of the given page model.
     */
    public abstract Bitmap renderBitmap(long pageId, InkDocument2 pageModel, boolean partial);

    public Bitmap renderPage(PageHolder page, boolean partial) {

        return renderBitmap(page.pageId, page.model, partial);

    }
}
