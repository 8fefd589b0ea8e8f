package com.evernote.pdf.document;

/**
 * Thrown by {@link PdfPermissionChecker} when the file does not open with full permissions.
 */
public class PdfLockedException extends Exception {
}
