/*
 * Reads and writes the plain text of the system clipboard through the application context. Reading
 * returns the first clip item's text or null. Writing replaces the primary clip and reports the
 * outcome with a toast. The shared tagged logger is created once in the static initializer.
 */
package com.evernote.publicinterface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ClipboardCompat;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class ClipboardUtils {

  protected static final TaggedLogger logger;

  static {
    String simpleName = ClipboardUtils.class.getSimpleName();
    logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
  }

  /**
   * Returns null when there is no primary clip, when the clip has no items, or when any clipboard
   * call throws. Only item 0 is ever read.
   */
  public static CharSequence getClipboardText() {
    Context context = Evernote.getAppContext();

    try {
      ClipboardManager clipboard = ClipboardCompat.getClipboardManager(context);
      if (clipboard.hasPrimaryClip()) {
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
          return clip.getItemAt(0).getText();
        }
      }
    } catch (Exception e) {
      logger.error("getClipBoard", e);
    }

    return null;
  }

  public static void copyToClipboard(CharSequence text, boolean showToast) {
    Context context = Evernote.getAppContext();
    try {
      ClipboardManager clipboard1 = ClipboardCompat.getClipboardManager(context);
      ClipData clip = ClipData.newPlainText(null, text);
      clipboard1.setPrimaryClip(clip);
      logger.debug("copied to clipboard", null);
      if (showToast) {
        ToastUtils.show(R.string.clipboard_copy_success, 0, 0);
      }
    } catch (Exception e) {
      // Any failure while setting the clip shows the failure toast, whatever the value of
      // showToast.
      ToastUtils.show(R.string.operation_failed, 0, 0);
    }
  }
}
