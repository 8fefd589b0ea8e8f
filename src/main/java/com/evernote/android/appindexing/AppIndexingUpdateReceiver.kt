/*
 * Broadcast receiver whose onReceive body is empty, so any broadcast it gets does nothing.
 */
package com.evernote.android.appindexing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppIndexingUpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

    }
}
