/*
 * Builds notifications with app defaults: the misc channel, a light blinking 300 ms on and 1000 ms
 * off, auto-cancel, the current time, the normal icon and a placeholder broadcast as the tap
 * action. The chainable setters then replace the tap action or move the notification to the error
 * channel or the account's messages channel, whose ids match those NotificationChannelManager
 * creates.
 */
package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.obnevio.voicenote.R

class ENNotificationsBuilder(private val context: Context) : NotificationCompat.Builder(context, "miscId") {
    init {
        setLights(ContextCompat.getColor(context, R.color.default_notification_color), 300, 1000)
        setAutoCancel(true)
        setContentIntent(PendingIntent.getBroadcast(context, 0, Intent("com.evernote.common.action.DUMMY_ACTION"), 0))
        setWhen(System.currentTimeMillis())
        setSmallIcon(R.drawable.ic_notification_normal)
    }

    fun setActivityIntent(activityIntent: Intent): ENNotificationsBuilder {
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with a matching intent reuses
        // the existing PendingIntent and replaces its extras.
        setContentIntent(PendingIntent.getActivity (context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        return this
    }

    fun useErrorChannel(): ENNotificationsBuilder {
        setChannelId("errorId")
        setSmallIcon(R.drawable.ic_notification_fail)
        return this
    }

    fun useMessagesChannel(account: AbstractAccount): ENNotificationsBuilder {
        setChannelId("messagesId" + AccountUtils.getAccountKey(account))
        setSmallIcon(R.drawable.ic_stat_notify_message);
        return this
    }

}
