package com.evernote.android.collect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Below Android 7.0: the camera's broadcast of a new picture queues its uri for collecting; on
 * later versions [CollectImageUriJob] does this and the receiver is turned off.
 */
class CollectImageUriReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data ?: return
        CollectManager.getOrCreate(context).scheduleCollect(CollectImagesJobType.ONLY_PASSED_URIS, listOf(uri))
    }
}
