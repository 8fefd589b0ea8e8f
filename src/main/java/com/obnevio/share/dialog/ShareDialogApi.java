package com.obnevio.share.dialog;

/**
 * What the note share helper needs from the share dialog it works for: the note, the text to
 * share, and the share state it resets and refreshes while a share request runs.
 */
public interface ShareDialogApi {
    String getNoteGuid();

    boolean isPublishable();

    String getShareText();

    /** Whether the dialog can still share (it may have closed while a request ran). */
    Boolean isShareable();

    void resetShare();

    void refreshShare();
}
