// Stand-in for the iText licence key loader (not served): the refusal of a licence key.
package com.itextpdf.license;

/** A licence key that was not accepted. */
public class LicenseKeyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LicenseKeyException(String message) {
        super(message);
    }
}
