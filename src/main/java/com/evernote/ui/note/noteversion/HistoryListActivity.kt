/*
 * Hosts HistoryListFragment for the version history of one note, identified by the "GUID" extra. A
 * child activity may return RESULT_OK with request code 2 and data. The chosen version's ENML,
 * NoteVersion and resource list are then posted on RxBus as a RecoveryEvent, and this activity
 * finishes.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.obnevio.rxbus.RxBus
import logging.core.Logger

class HistoryListActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * No fragment is created when the intent has no GUID extra. Otherwise the guid is passed to
     * the fragment in its arguments under the same key.
     */
    override fun createFragment(): EvernoteFragment? {
        val guid = intent.getStringExtra("GUID")
        if (guid != null) {
            val fragment = HistoryListFragment()
            val bundle = Bundle()
            bundle.putString("GUID", guid)
            fragment.arguments = bundle
            return fragment
        }
        return null
    }


    companion object {
        /**
         * JvmStatic lets Java callers call HistoryListActivity.start without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "##### NoteVersionActivity ....onActivityResult")
            }
            //选择了恢复某一个版本之后返回的结果
            val encryptNote = data.getStringExtra("ENML_CONTENT")
            val version =
                data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
            val list = data.getSerializableExtra("RESOURCES_LIST") as ArrayList<DraftResource>
            RxBus.getDefault().post(RecoveryEvent(encryptNote, version, list))
            finish()
        }

    }

}
