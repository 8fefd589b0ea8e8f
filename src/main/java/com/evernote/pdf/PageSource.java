package com.evernote.pdf;

import java.io.Closeable;

/**
 * A document whose pages are rendered to bitmaps (PdfDocument); closing it releases its renderer.
 */
public interface PageSource extends Closeable {
}
