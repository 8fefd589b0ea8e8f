/*
 * Loads pixel data into the bitmap nodes of a Skitch document. importBitmaps runs the inherited
 * traversal. The bitmap handler maps the node's URI path under the storage root and rejects files
 * that resolve outside it. It then decodes the file through the image source and stores the result
 * on the node, while the handlers for other node kinds do nothing.
 */
package com.evernote.imports;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.export.StorageLocations;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

import java.io.File;
import java.io.IOException;

public class BitmapImportTraverser extends SkitchDomTraverser
{

	private StorageLocations storage;
	ImageSource imageSource;

	public BitmapImportTraverser(StorageLocations storage, ImageSource imageSource)
	{
		this.storage = storage;
		this.imageSource = imageSource;
	}

  public void importBitmaps(SkitchDomDocument document)
  {
    traverseNodes(document);
  }

  @Override
	public void execute(SkitchDomNode skitchDomNode) {}

	@Override
	public void execute(SkitchDomBitmap skitchDomBitmap)
  {
    if (skitchDomBitmap.getUri() == null) {
      return;
    }
		String path = Uri.parse(skitchDomBitmap.getUri()).getPath();

    File imageFile = new File(storage.getExternalStorageDirectory(), path);
		try
		{
      File baseDir = new File(storage.getExternalStorageDirectory(), ".").getCanonicalFile();
      // Canonical forms resolve ".." and symlinks, so a path like "../x" fails here before
      // anything is read.
      if (!isWithin(baseDir, imageFile.getCanonicalFile())) {
        throw new IOException("Bitmap path is outside the storage directory");
      }
      Bitmap bitmap = ((BitmapImporter) imageSource).decodeBitmap(Uri.fromFile(imageFile));
      skitchDomBitmap.setBitmap(bitmap);
		} catch (IOException e)
		{
			// Containment and decode failures both surface as an unchecked exception, which aborts
			// the traversal.
			e.printStackTrace();
			throw new RuntimeException("Could not import bitmap");
		}
	}

	private static boolean isWithin(File baseDir, File file)
	{
		// Walks up the parent chain and returns false once the filesystem root passes without a
		// match.
		for (File current = file; current != null; current = current.getParentFile()) {
			if (current.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void execute(SkitchDomText skitchDomText) {}

  @Override
  public void execute(SkitchDomArrow skitchDomArrow) {}

  @Override
	public void execute(SkitchDomStamp skitchDomStamp) {}

  @Override
	public void execute(SkitchDomVector skitchDomVector) {}

}
