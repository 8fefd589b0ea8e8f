/*
 * Opens the PDF with iText's PdfReader, logs the permission flags the reader reports, and throws
 * PdfLockedException when the reader did not open the file with full permissions.
 */
package com.evernote.pdf.document;

import android.annotation.SuppressLint;

import com.evernote.logging.tagged.TaggedLogger;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

public class PdfPermissionChecker {

  /**
   * The File parameter is the PDF itself, and its absolute path is what the reader opens.
   */
  @SuppressLint("LongLogTag")
  public void checkPermissions(File dataDir) throws PdfLockedException, IOException {
    // Test permissions
    PdfReader reader = new PdfReader(dataDir.getAbsolutePath(), new String("").getBytes());
    // Each mask below adds its label only when all of that mask's bits are set in the flags.
    int perms = (int) reader.getPermissions();
    StringBuffer out = new StringBuffer("Allowed:");
    if ((perms & 0x804) == 0x804) {
      out.append(" Printing");
    }
    if ((perms & 0x8) == 0x8) {
      out.append(" Modify contents");
    }
    if ((perms & 0x10) == 0x10) {
      out.append(" Copy");
    }
    if ((perms & 0x20) == 0x20) {
      out.append(" Modify annotations");
    }
    if ((perms & 0x100) == 0x100) {
      out.append(" Fill in");
    }
    if ((perms & 0x200) == 0x200) {
      out.append(" Screen readers");
    }
    if ((perms & 0x400) == 0x400) {
      out.append(" Assembly");
    }
    if ((perms & 0x4) == 0x4) {
      out.append(" Degraded printing");
    }
    TaggedLogger.verbose(out.toString());
    // These lines log the same mask tests again, one true or false per line and in a different
    // order, after the combined summary line.
    TaggedLogger.verbose(String.valueOf((perms & 0x400) == 0x400));
    TaggedLogger.verbose(String.valueOf((perms & 0x10) == 0x10));
    TaggedLogger.verbose(String.valueOf((perms & 0x100) == 0x100));
    TaggedLogger.verbose(String.valueOf((perms & 0x20) == 0x20));
    TaggedLogger.verbose(String.valueOf((perms & 0x8) == 0x8));
    TaggedLogger.verbose(String.valueOf((perms & 0x200) == 0x200));

    // isLocked is read before reader.close() runs, and the exception is thrown only after that call.
    boolean isLocked = !reader.isOpenedWithFullPermissions();
    reader.close();
    if (isLocked) {
      throw new PdfLockedException();
    }
  }
}
