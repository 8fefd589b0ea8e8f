/*
 * Yields at most one summary entry for a page: it wraps the page in a one-page document for the
 * annotation counter, and uses the page frame as the entry's crop.
 */
package com.evernote.skitchkit.views.stamp;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;

import java.util.ArrayList;
import java.util.List;

/** The summary entries of one page: the whole page, when it carries any markup. */
public class PageCollector {
    private final List<ExportPage> pages = new ArrayList<>();

    public PageCollector(SkitchDomDocument page, int pageIndex) {
        SkitchMultipageDomDocument single = new SkitchMultipageDomDocument();
        single.addPage(page);
        // Frameless pages get no entry, even with markup; the counter then never runs.
        if (page.getFrame() != null && new AnnotationsCounter().getAnnotationsCount(single).getAnnotationsCount() > 0) {
            pages.add(new ExportPage(pageIndex, page.getFrame().getRectF()));
        }
    }

    public List<ExportPage> getPages() {
        return pages;
    }
}
