package com.evernote.export;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.SkitchDomDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface that specifies a contract to export a sketch document to a given
 * output stream.
 */
public interface DocumentExporter {
    /**
     * @return         true if the export is successful and false otherwise.
     */
    boolean export(File skitchDir, SkitchDomDocument sourceDocument,
                   Bitmap documentBitmap, OutputStream resultOutputStream)
            throws IOException;
}
