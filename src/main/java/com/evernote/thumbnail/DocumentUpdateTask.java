/*
 * A Runnable that, when run, stores a document in the adapter's package-visible field and calls
 * notifyDataSetChanged so list views rebind against it. ThumbnailAdapter posts it to the main
 * looper.
 */
package com.evernote.thumbnail;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

/**
 * Runnable for ThumbnailAdapter that assigns the Document to the adapter
 */
class DocumentUpdateTask implements Runnable {
	final ThumbnailAdapter adapter;
	final SkitchMultipageDomDocument document;

	@Override
	public void run() {
		adapter.document = document;
		adapter.notifyDataSetChanged();
	}

	DocumentUpdateTask(ThumbnailAdapter adapter,
					   SkitchMultipageDomDocument document) {
		this.adapter = adapter;
		this.document = document;
	}
}
