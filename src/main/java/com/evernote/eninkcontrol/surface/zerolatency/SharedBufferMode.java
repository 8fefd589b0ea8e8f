/*
 * Holds two process-wide static flags: an allow switch that gates availability, and an active flag
 * that toggle flips and reset restores to true.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.content.Context;

import com.evernote.logging.tagged.TaggedLogger;

public class SharedBufferMode {

  private static boolean allowSharedBufferMode = true;
  private static boolean sharedBufferActive = true;

  public static void setAllowSharedBufferMode(boolean allow) {
    TaggedLogger.verbose("allowSharedBufferModeIfPresent allow=" + allow);
    SharedBufferMode.allowSharedBufferMode = allow;
  }

  public static boolean isSharedBufferAvailable(Context context) {

    // When disallowed, returns false without querying device support.
    if (!allowSharedBufferMode) return false;

    boolean result = NoteApplyJob.isSharedBufferSupported(context);
    return result;
  }

  public static void reset() {
    sharedBufferActive = true;
  }

  public static boolean toggle() {
    sharedBufferActive = !sharedBufferActive;
    return sharedBufferActive;
  }
}
