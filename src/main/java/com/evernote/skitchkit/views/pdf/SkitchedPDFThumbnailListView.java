/*
 * Shows page thumbnails for a multipage document through a ThumbnailAdapter. The document reaches
 * the adapter whichever of setMultipageDoc and setPdfProducer is called first.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.thumbnail.ThumbnailAdapter;
import com.evernote.rendering.PdfProducer;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.SkitchPDFThumbnailView;

public class SkitchedPDFThumbnailListView  extends SkitchPDFThumbnailView {

    /**
     * Kept so that an adapter created later by setPdfProducer can receive it; null until
     * setMultipageDoc runs.
     */
    private SkitchMultipageDomDocument multipageDoc;

    public SkitchedPDFThumbnailListView(Context context) {
        super(context);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkitchedPDFThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMultipageDoc(SkitchMultipageDomDocument multipageDoc) {
        this.multipageDoc = multipageDoc;

        // If we have already set a thumbnail adapter, then set the doc now
        final ThumbnailAdapter adapter = (ThumbnailAdapter)getAdapter();
        if (adapter != null) {
            adapter.setDocumentAsync(multipageDoc);
        }
    }

    @Override
    public void setPdfProducer(PdfProducer pdfProducer) throws Exception {
        // Each call builds a new adapter, so an adapter set earlier, with its producer, is
        // replaced rather than updated.
        final ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(getContext());
        thumbnailAdapter.setPdfProducer(pdfProducer);
        if (multipageDoc != null) {
            thumbnailAdapter.setDocumentAsync(multipageDoc);
        }
        // The adapter is attached only after it has the producer and any stored document.
        setAdapter(thumbnailAdapter);
    }
}
