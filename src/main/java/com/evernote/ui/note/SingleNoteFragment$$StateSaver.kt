/*
 * Copies five SingleNoteFragment fields into a Bundle in save and back out in restore, each under
 * a key equal to the field's name. Both methods go through one InjectionHelper shared by every
 * instance. The two methods must keep the same key set: a field written in save but not read in
 * restore is lost, and one read but never written is left unset.
 */
package com.evernote.ui.note

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

/**
 * Saves and restores which note the fragment shows, so that it opens the same note after the
 * process was ended; subclasses' savers add their own fields on top.
 */
open class `SingleNoteFragment$$StateSaver`<T : SingleNoteFragment> : Injector.Object<T>() {
    companion object {
        /**
         * No entry is ever added to this map.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.note.SingleNoteFragment\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, saveState: Bundle?) {
        target.noteGuid = HELPER.getString(saveState, "noteGuid")
        target.notebookGuid = HELPER.getString(saveState, "notebookGuid")
        target.linkedNotebookGuid = HELPER.getString(saveState, "linkedNotebookGuid")
        target.mIsLinkedNote = HELPER.getBoolean(saveState, "mIsLinkedNote")
        target.mNoteTitle = HELPER.getString(saveState, "mNoteTitle")
    }

    override fun save(target: T, targetState: Bundle?) {
        HELPER.putString(targetState, "noteGuid", target.noteGuid)
        HELPER.putString(targetState, "notebookGuid", target.notebookGuid)
        HELPER.putString(targetState, "linkedNotebookGuid", target.linkedNotebookGuid)
        HELPER.putBoolean(targetState, "mIsLinkedNote", target.mIsLinkedNote)
        HELPER.putString(targetState, "mNoteTitle", target.mNoteTitle)
    }
}
