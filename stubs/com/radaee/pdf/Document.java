// Stand-in for the RadaeePDF renderer (not served): a renderer that must be activated by its
// licence; with no licence it stays inactive, so no document opens.
package com.radaee.pdf;

/** A PDF document; it opens only in an activated renderer. */
public class Document {
    /** The open result of an inactive renderer. */
    static final int NOT_ACTIVE = -3;

    /** Returns 0 when opened, or a negative error code: here always the inactive one. */
    public int open(byte[] data, String password) {
        return NOT_ACTIVE;
    }

    public int getPageCount() {
        return 0;
    }

    public Page getPage(int index) {
        throw new IndexOutOfBoundsException("page " + index + " of " + getPageCount());
    }

    public float getPageWidth(int index) {
        throw new IndexOutOfBoundsException("page " + index + " of " + getPageCount());
    }

    public float getPageHeight(int index) {
        throw new IndexOutOfBoundsException("page " + index + " of " + getPageCount());
    }

    /** Releases the document; an inactive renderer holds nothing. */
    public void close() {
    }

    /** A page of an open document. */
    public static class Page {
        public boolean renderToBmp(android.graphics.Bitmap bitmap, Matrix matrix) {
            return false;
        }

        /** Releases the page. */
        public void close() {
        }
    }
}
