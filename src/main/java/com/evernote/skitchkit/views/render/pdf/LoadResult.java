package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

/** What DocumentLoader reads from a marked-up PDF: the markup and the length of the original PDF. */
public class LoadResult {
    private final int originalPdfSize;
    private final SkitchMultipageDomDocument document;

    public LoadResult(int originalPdfSize, SkitchMultipageDomDocument document) {
        this.originalPdfSize = originalPdfSize;
        this.document = document;
    }

    public int getOriginalPdfSize() {
        return originalPdfSize;
    }

    public SkitchMultipageDomDocument getDocument() {
        return document;
    }
}
