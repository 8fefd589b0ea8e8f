/*
 * Counts pages and annotations of each kind across every page of a multipage document, by visiting
 * nodes through the traverser's execute overloads. getAnnotationsCount must run before any visit.
 * It creates a fresh count, seeds every kind with zero, then counts each page and walks the page's
 * nodes, and each overload adds to the shared count. Arrows count as drawn shapes. Stamps count
 * only when their name matches one of the five default stamps, and images and other nodes add
 * nothing. The count field is replaced on each call, so one instance serves one count at a time.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.DefaultStampPack;
import com.evernote.p0.k.stamps.ExclaimStamp;
import com.evernote.p0.k.stamps.PerfectStamp;
import com.evernote.p0.k.stamps.QuestionStamp;
import com.evernote.p0.k.stamps.RejectedStamp;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

/** Counts the pages and the annotations of each kind in a document; images are not annotations. */
public class AnnotationsCounter extends SkitchDomTraverser {
    /**
     * Set by getAnnotationsCount before any traversal; the execute overloads rely on it being
     * non-null.
     */
    private AnnotationsCount count;

    public AnnotationsCount getAnnotationsCount(SkitchMultipageDomDocument document) {
        count = new AnnotationsCount();
        // Every kind is listed, in the order of the default pack, so the summary keeps one order.
        for (Class<?> kind : new Class<?>[]{SkitchDomDocument.class, SkitchDomVector.class, SkitchDomText.class,
                ApprovedStamp.class, ExclaimStamp.class, QuestionStamp.class, RejectedStamp.class, PerfectStamp.class}) {
            // Later increments replace values without changing key order, so the LinkedHashMap
            // keeps this seeded order, and a kind with no items still appears with 0.
            count.put(kind, 0);
        }
        for (SkitchDomDocument page : document.getPages()) {
            // Each page adds one under the document key, which
            // AnnotationsCount.getAnnotationsCount leaves out of its total.
            count.increment(SkitchDomDocument.class);
            traverseNodes(page);
        }
        return count;
    }

    /**
     * Nodes of no counted kind land here and add nothing.
     */
    @Override
    public void execute(SkitchDomNode node) {
    }

    @Override
    public void execute(SkitchDomVector vector) {
        count.increment(SkitchDomVector.class);
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        // Arrows are counted under the vector key, together with drawn shapes.
        count.increment(SkitchDomVector.class);
    }

    /**
     * Images are visited but not counted, since they are not annotations.
     */
    @Override
    public void execute(SkitchDomBitmap bitmap) {
    }

    @Override
    public void execute(SkitchDomText text) {
        count.increment(SkitchDomText.class);
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        // Each test calls equals on the constant, so a null name matches nothing and is skipped
        // like any stamp outside the default pack.
        String name = stamp.getStampName();
        if (DefaultStampPack.DEFAULT_ACCEPT_STAMP.equals(name)) {
            count.increment(ApprovedStamp.class);
        } else if (DefaultStampPack.DEFAULT_EXCLAMATION_STAMP.equals(name)) {
            count.increment(ExclaimStamp.class);
        } else if (DefaultStampPack.DEFAULT_QUESTION_STAMP.equals(name)) {
            count.increment(QuestionStamp.class);
        } else if (DefaultStampPack.DEFAULT_REJECT_STAMP.equals(name)) {
            count.increment(RejectedStamp.class);
        } else if (DefaultStampPack.DEFAULT_PERFECT_STAMP.equals(name)) {
            count.increment(PerfectStamp.class);
        }
    }
}
