package com.evernote.skitchkit.views.stamp;

import android.graphics.RectF;

/** One marked-up page of the PDF in the export summary: its index and the part shown (page units of the markup). */
public class ExportPage {
    private final int pageIndex;
    private final RectF crop;

    public ExportPage(int pageIndex, RectF crop) {
        this.pageIndex = pageIndex;
        this.crop = crop;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getCrop() {
        return crop;
    }
}
