package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.share.dialog.ShareDialogType;
import com.obnevio.share.dialog.ShareNoteDialog;

/**
 * A window-less host that opens the note share dialog for the note in its intent (after a web
 * clip, ClipDraftThread starts it with EXTRA_SHARE_TYPE 1, GUID and, for a note in a linked
 * notebook, LINKED_NB) and closes once the dialog is gone.
 */
public class ShareDialogActivity extends BetterFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ShareDialogActivity.class);

    /** EXTRA_SHARE_TYPE of a single note. */
    public static final int SHARE_TYPE_NOTE = 1;

    private boolean dialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String guid = intent == null ? null : intent.getStringExtra("GUID");
        if (TextUtils.isEmpty(guid) || intent.getIntExtra("EXTRA_SHARE_TYPE", SHARE_TYPE_NOTE) != SHARE_TYPE_NOTE) {
            LOG.error("onCreate - no note to share", null);
            finish();
            return;
        }
        boolean linked = !TextUtils.isEmpty(intent.getStringExtra("LINKED_NB"));
        String title = null;
        try {
            title = getAccount().noteHelper().getTitle(guid, linked);
        } catch (Exception e) {
            LOG.error("onCreate - title lookup failed", e);
        }
        dialogShown = true;
        ShareNoteDialog.showNoteShareDialog(this, guid, title, linked, !linked, ShareDialogType.Share, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The dialog holds the focus while it is open; it comes back here once the dialog is
        // dismissed (or when it never opened, e.g. phone binding started instead).
        if (hasFocus && dialogShown && !isFinishing()) {
            finish();
        }
    }

    @Override
    public String getGAName() {
        return "ShareDialogActivity";
    }
}
