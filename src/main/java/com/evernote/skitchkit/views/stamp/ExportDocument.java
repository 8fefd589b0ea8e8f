package com.evernote.skitchkit.views.stamp;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.util.List;

/** What the export summary shows: the marked-up pages and the markup they come from. */
public class ExportDocument {
    private List<ExportPage> pages;
    private SkitchMultipageDomDocument document;

    public List<ExportPage> getPages() {
        return pages;
    }

    public void setPages(List<ExportPage> pages) {
        this.pages = pages;
    }

    public SkitchMultipageDomDocument getDocument() {
        return document;
    }

    public void setDocument(SkitchMultipageDomDocument document) {
        this.document = document;
    }
}
