/*
 * Reacts to network changes by warning the user when the connection drops and by passing the new
 * state to the adapter for a redraw.
 */
package com.evernote.ui.note

import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import logging.core.Logger

class NetworkStateListener(private val fragment: NoteRtePortraitFragment) : NoteRtePortraitFragment.NetworkStateCallback {
    override fun onNetworkStateChanged(isAvailable: Boolean) {
        val isResume = fragment.lifecycle.currentState === Lifecycle.State.RESUMED
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume")
        }
        // The toast appears only while the fragment is resumed, but the adapter is updated in
        // every lifecycle state.
        if (!isAvailable && isResume) {
            ToastUtils.makeText(R.string.network_offline_error, 1).show()
        }
        fragment.adapter.setNetworkAvailable(isAvailable)
        fragment.adapter.notifyDataSetChanged()
    }
}
