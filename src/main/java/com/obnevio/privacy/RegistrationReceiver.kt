/*
 * On a broadcast, marks the user as agreed on the given factory, then unregisters itself from the
 * application context so no later broadcast reaches it.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.Evernote

class RegistrationReceiver(private val factory: PrivacyUrlStreamHandlerFactory) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PrivacyUrlStreamHandlerFactory.setUserAgreed(factory, true)
        Evernote.getAppContext().unregisterReceiver(this)
    }
}
