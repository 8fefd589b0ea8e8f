package com.evernote.asynctask;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.DefaultDraftHandler;
import com.evernote.note.composer.draft.DraftNote;

import java.util.List;

/**
 * Moves notes into another notebook through their drafts: each note is opened for edit, given the
 * target notebook as its move and saved, the way the editor moves a note.
 */
public final class MoveNotesAsyncTask {

    private static final TaggedLogger LOG = TaggedLogger.forClass(MoveNotesAsyncTask.class);

    private MoveNotesAsyncTask() {
    }

    /**
     * Moves each note of sourceAccount (linked ones when sourceLinked) into targetNotebookGuid.
     * A note that fails is logged and the others still move; the count moved is returned.
     */
    public static int moveNote(AbstractAccount sourceAccount, AbstractAccount targetAccount, List<String> noteGuids,
                               boolean sourceLinked, String targetNotebookGuid, String targetNotebookName,
                               boolean targetLinked, Object owner) {
        Context context = Evernote.getAppContext();
        int moved = 0;
        for (String noteGuid : noteGuids) {
            try {
                String notebookGuid = sourceAccount.getHelperStore().getNotebookGuid(noteGuid, sourceLinked);
                DraftNote draft = new DraftNote(context, noteGuid, notebookGuid, sourceLinked, new DefaultDraftHandler(),
                        sourceAccount);
                draft.getMetaInfo().setMoveToNotebook(targetNotebookGuid, targetLinked);
                draft.save();
                moved++;
            } catch (Exception e) {
                LOG.error("moveNote - could not move " + noteGuid + " to " + targetNotebookName, e);
            }
        }
        return moved;
    }
}
