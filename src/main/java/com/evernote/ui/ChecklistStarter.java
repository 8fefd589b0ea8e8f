/*
 * Runnable that turns a new note into a checklist. It does nothing unless the fragment is attached
 * and the rich text editor's checkbox button exists. It then sets the editor's note flag. When a
 * draft exists, it also titles the note with the to-do string formatted with tomorrow's date,
 * loads a single empty to-do into the composer, focuses the editor and opens the keyboard.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.EditText;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class ChecklistStarter implements Runnable {

    final NewNoteFragment fragment;

    ChecklistStarter(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        // A null checkbox button is treated as the editor's views not being set up yet, so nothing
        // is applied and the error is logged.
        if (fragment.getRichTextEditor().checkboxButton == null) {
            NewNoteFragment.logger.error("show() views not initialized, bailing", null);
            return;
        }
        fragment.getRichTextEditor().applyNoteFlag(true);
        if (fragment.draft != null) {
            EditText spaceNoteTitle = fragment.titleEditText;
            String toDoTxt = ((EvernoteFragmentActivity) fragment.mActivity).getString(R.string.todo_for_date);
            Object[] objs = new Object[1];
            // Adds one day in milliseconds to the current time and formats it with
            // DateFormat.SHORT (3), so the title shows tomorrow's date in the locale's short form.
            objs[0] = DateFormat.getDateInstance(3).format(new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(1L, TimeUnit.DAYS)));
            spaceNoteTitle.setText(String.format(toDoTxt, objs));
            // The body is written as ENML holding one empty to-do and converted to the composer's
            // HTML before setRichText loads it under the draft's note GUID.
            String contentHtml = RichTextComposer.convertEnml("<div><en-todo/></div>");

            NewNoteFragment.logger.debug("startNewChecklist(): setRichText", null);
            fragment.composer.setRichText(contentHtml, null, fragment.draft.getNoteGuid(), null);
            fragment.composer.requestEditorFocus();

            // Only a focused EditText gets the keyboard, with a 50 ms argument passed to the
            // helper; any exception while showing it is logged rather than propagated.
            View focussedView = fragment.composer.findFocus();
            if (focussedView != null && focussedView instanceof EditText) {
                try {
                    DeviceHelper.showKeyboard((EditText) focussedView, 50);
                } catch (Exception e) {
                    NewNoteFragment.logger.error("Failed to show the keyboard", e);
                }
            }
        }
    }
}
