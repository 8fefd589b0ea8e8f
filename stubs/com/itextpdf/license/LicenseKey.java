// Stand-in for the iText licence key loader (not served): a licence check, which refuses every
// key, since no key may be made for it.
package com.itextpdf.license;

import java.io.InputStream;

/** Loads the licence key that the library checks. */
public final class LicenseKey {
    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream licenseFile) {
        throw new LicenseKeyException("No licence key is accepted");
    }
}
