/*
 * Turns each row of a draft-resource query cursor into a DraftResource. When the row carries no
 * URI, one is built from the account's user id, the source's readOnly flag, the note guid and the
 * resource hash.
 */
package com.evernote.note;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.sync.query.CursorConverter;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.note.composer.draft.DraftResource;

class DraftResourceConverter implements CursorConverter<DraftResource> {

    final CommonEditorContentSource editor;

    DraftResourceConverter(CommonEditorContentSource editor) {
        this.editor = editor;
    }

    @Nullable
    @Override
    public DraftResource convert(@NonNull Cursor c) {
        // The linked flag comes from the content source's NoteListHelper, not from the cursor.
        DraftResource res = new DraftResource(c, editor.editor.isLinked());
        if (res.getUri() == null) {
            res.setUri(EInkGlHelper.noteResourceUri(editor.editor.getAccount().getInfo().getUserId(), editor.readOnly,
                    res.noteGuid, res.getHashHex()));
        }
        return res;
    }
}
