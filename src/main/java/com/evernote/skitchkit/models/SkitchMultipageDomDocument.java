package com.evernote.skitchkit.models;

import java.util.ArrayList;
import java.util.List;

/** The markup of a document of several pages (a PDF), one DOM document a page. */
public class SkitchMultipageDomDocument {
    private final List<SkitchDomDocument> pages = new ArrayList<>();

    public int getNumberOfPages() {
        return pages.size();
    }

    public SkitchDomDocument getPage(int index) {
        return pages.get(index);
    }

    public List<SkitchDomDocument> getPages() {
        return pages;
    }

    public void addPage(SkitchDomDocument page) {
        pages.add(page);
    }
}
