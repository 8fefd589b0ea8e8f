package com.evernote.export;

import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base class for {@link com.evernote.export.DocumentExporter}s
 *
 */
public abstract class AbstractDocumentExporter implements DocumentExporter {

	/**
	 * Get paths of all background images of
	 * <code>domDocument</code>.
	 *
	 * @param domDocument the document whose background image paths to be
	 *                    returned.
	 * @return List of strings representing paths to the background images of
	 * <code>domDocument</code>.
	 */
	public List<String> getBackgroundImagePaths(SkitchDomDocument
			domDocument) {
		// Empty when there is no background layer or it has no children.
		List<String> backgroundImagePaths = new LinkedList<String>();
		SkitchDomNodeImpl backgroundLayer = domDocument.getBackgroundLayer();
		if (backgroundLayer != null && backgroundLayer.hasChildren()) {
			// Every child of the background layer must be a SkitchDomBitmap, or the cast throws.
			for (SkitchDomNode child : backgroundLayer.getChildren()) {
				// Takes the URI path and removes every separator, so "/abc" becomes "abc";
				// exporters then treat that name as a UUID file name in the document directory.
				backgroundImagePaths.add(Uri.parse(
						((SkitchDomBitmap) child).getUri()).getPath().replace
						(File.separator, ""));

			}
		}
		return backgroundImagePaths;
	}
}
