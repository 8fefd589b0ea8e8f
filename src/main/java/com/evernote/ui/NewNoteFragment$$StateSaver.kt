/*
 * Saves and restores four NewNoteFragment fields in a Bundle on top of the SingleNoteFragment
 * state, calling the parent first in both directions. Each field uses its own name as the key, so
 * save and restore must list the same keys with matching types.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`
import java.util.HashMap

class `NewNoteFragment$$StateSaver`<T : NewNoteFragment<*>> : `SingleNoteFragment$$StateSaver`<T>() {
    companion object {
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap<String, Bundler<*>>()
        /**
         * Created once for the class from its qualified name and the BUNDLERS map, and shared by
         * every instance.
         */
        private val HELPER = InjectionHelper("com.evernote.ui.NewNoteFragment\$\$StateSaver", BUNDLERS)
    }

    override fun restore(target: T, saveState: Bundle?) {
        super.restore(target, saveState)
        target.mIsSingle = HELPER.getBoolean(saveState, "mIsSingle")
        target.mErrorCloseApp = HELPER.getBoolean(saveState, "mErrorCloseApp")
        target.mUseDefaultBusinessCardNotebook = HELPER.getBoolean(saveState, "mUseDefaultBusinessCardNotebook")
        // mSaveGuidOnSuccess is the only string field; the other three are booleans.
        target.mSaveGuidOnSuccess = HELPER.getString(saveState, "mSaveGuidOnSuccess")
    }

    override fun save(target: T, targetState: Bundle?) {
        super.save(target, targetState)
        HELPER.putBoolean(targetState, "mIsSingle", target.mIsSingle)
        HELPER.putBoolean(targetState, "mErrorCloseApp", target.mErrorCloseApp)
        HELPER.putBoolean(targetState, "mUseDefaultBusinessCardNotebook", target.mUseDefaultBusinessCardNotebook)
        HELPER.putString(targetState, "mSaveGuidOnSuccess", target.mSaveGuidOnSuccess)
    }
}
