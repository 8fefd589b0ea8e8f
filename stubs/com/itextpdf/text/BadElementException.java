// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text;

/** An element that can't be put in a document. */
public class BadElementException extends DocumentException {
    private static final long serialVersionUID = 1L;

    public BadElementException(String message) {
        super(message);
    }
}
