// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text;

/** A document that can't be built. */
public class DocumentException extends Exception {
    private static final long serialVersionUID = 1L;

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Throwable cause) {
        super(cause);
    }
}
