/*
 * List adapter that shows one thumbnail per page of a multipage document. getView inflates the
 * page preview layout only when no view is recycled, and bindView maps the list position to a page
 * and hands that page to the thumbnail view. setDocumentAsync posts the document swap and the
 * rebind to the main looper, so they run there whatever thread calls it.
 */
package com.evernote.thumbnail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;
import com.obnevio.voicenote.R;

public class ThumbnailAdapter extends com.evernote.ui.adapter.IndexedListAdapter {
	/**
	 * Tied to the main looper, so posted document updates run on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	SkitchMultipageDomDocument document;

	public ThumbnailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.skchk_pdf_doc_page_preview, parent, false);
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View v, int position) {
		super.bindView(v, position);
		SkitchedPDFThumbnailView thumbnail = (SkitchedPDFThumbnailView) v.findViewById(android.R.id.background);
		// In indexed mode, the visible position first goes through the index list. For example,
		// with index list [2, 5], position 1 becomes 5 and is then shown as page 6.
		if (isIndexed()) {
			// map the position through the index list
			position = (Integer) getIndexList().get(position);
		}
		position++;   // document page starts at index 1
		// A null document clears the thumbnail so a recycled view does not keep showing an earlier
		// page.
		if (document != null) {
			thumbnail.setDocument(document.getPage(position));
		} else {
			thumbnail.setDocument(null);
		}
	}

	public void setDocumentAsync(SkitchMultipageDomDocument document) {
		mainHandler.post(new DocumentUpdateTask(this, document));
	}
}
