/*
 * When the response status is 0, removes the note shortcuts whose identifiers are in ids. If any
 * row was removed, it also marks the account's shortcuts as changed and sends the
 * SHORTCUTS_UPDATED broadcast once.
 */
package app.velvitra.update

import android.content.Intent
import com.evernote.Evernote
import com.evernote.android.room.types.NoteType
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.util.AppLocator as Global
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.util.sendEvernoteBroadcast

internal class RefreshShortcutsConsumer(private val ids: Array<String>): io.reactivex.functions.Consumer<Any> {
    override fun accept(result: Any?) {
        val bean = result as UpdateDataBean?
        val status = bean?.commonResponse?.status
        // A null bean gives a null status, and null != 0 is true, so a missing response also
        // returns without touching shortcuts.
        if (status != 0) {
            return
        }

        val account = Global.accountManager().account
        var shouldNotify = false
        for (id in ids) {
            // update shortcuts database
            val selection = "shortcut_type=? AND identifier=?"
            val selectionArgs = arrayOf(
                NoteType.NOTE.value,
                id
            )
            val affected = account.noteProvider.delete(NoteProviderUris.Shortcuts.shortcuts, selection, selectionArgs)
            // Bookkeeping runs for each id that removed a row. For example, with ids [a, b] where
            // only b had a shortcut, the time is set once and one broadcast follows.
            if (affected > 0) {
                val sess = account.info()
                sess.setShortcutsLocalUpdateTimeValue(System.currentTimeMillis())
                account.connectionInfo.setShortcutsChanged(true)
                shouldNotify = true
            }
        }

        if (shouldNotify) {
            // broadcast that the shortcuts changed
            val intent = Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED")
            val appContext = Evernote.getAppContext()
            appContext.sendEvernoteBroadcast(intent)
        }
    }
}
