package com.evernote.clipper;

import android.app.Activity;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.QuickSendFragment;

import java.util.List;

/**
 * A web clip that the clip menu starts: its builder takes the menu's choices and saves the clip
 * through {@link ClipDraftThread} in the background.
 */
public final class ClipDraft {

    private ClipDraft() {
    }

    public static class ClipDraftBuilder {
        /** The existing note that the clip goes into, if any. */
        public String noteGuid;
        public boolean linked;
        /** Why an existing note is clipped again (the analytics action). */
        public String reason;
        /** The notebook of a new note; the account's default when null. */
        public QuickSendFragment.NotebookInfo notebookInfo;

        private final ClipDraftThread.ClipDraftBuilder draft;

        public ClipDraftBuilder(Activity activity, AbstractAccount account) {
            draft = new ClipDraftThread.ClipDraftBuilder(activity, account);
        }

        public ClipDraftBuilder setTitle(String title) {
            draft.setTitle(title);
            return this;
        }

        public ClipDraftBuilder setTags(List<String> tags) {
            draft.setTags(tags);
            return this;
        }

        /** Whether the share screen opens once the note is saved. */
        public ClipDraftBuilder setShareNow(boolean shareNow) {
            draft.setOpenShareDialog(shareNow);
            return this;
        }

        /** The app that the note is recorded as created by. */
        public ClipDraftBuilder setSource(String sourceApp) {
            draft.setSourceApp(sourceApp);
            return this;
        }

        /** Starts saving the clip of the url. */
        public void clip(String url) {
            if (noteGuid != null) {
                // the note's cached page is clipped again, linked or not
                draft.setPage(noteGuid, linked, reason);
            }
            draft.setNotebook(notebookInfo);
            draft.clipUrl(url);
        }
    }
}
