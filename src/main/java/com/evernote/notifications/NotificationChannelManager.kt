/*
 * Registers the app's notification channels on API 26 and later. createDefaultChannels makes four
 * fixed channels. createAccountChannels adds a group per account that holds three channels whose
 * ids end in the account key, and deleteAccountChannels removes those three. Both account methods
 * take their ids from buildAccountChannels, so the create and delete sides use the same ids.
 */
package com.evernote.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.obnevio.voicenote.R

@RequiresApi(VERSION_CODES.O)
class NotificationChannelManager : NotificationChannelSetup {
    override fun createDefaultChannels(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
            createNotificationChannel(NotificationChannel("miscId", context.getString(R.string.misc_channel_title), NotificationManager.IMPORTANCE_DEFAULT));
            createNotificationChannel(NotificationChannel("errorId", context.getString(R.string.error_channel_title), NotificationManager.IMPORTANCE_HIGH));
            // Passing a null sound makes this channel post its notifications silently.
            createNotificationChannel(NotificationChannel("audioId", context.getString(R.string.audio_channel_title), NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, audioAttributes)
            })
            createNotificationChannel(NotificationChannel("collectId", context.getString(R.string.collect_channel_title), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    override fun createAccountChannels(context: Context, account: AbstractAccount) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val groupId = "groupId_${AccountUtils.getAccountKey(account)}"
        // A local-only account shows both names, as in "D - U" for display name or email D and
        // user name U. Other accounts show only the display name or email, and an empty name when
        // that is null.
        val groupName = if (account.isLocalOnly) {
            "${account.info().userDisplayNameOrEmail} - ${account.info().userName}"
        } else {
            account.info().userDisplayNameOrEmail ?: ""
        }

        notificationManager.createNotificationChannelGroup(NotificationChannelGroup(groupId, groupName))
        buildAccountChannels(context, account).forEach { notificationManager.createNotificationChannel(it) }
    }

    override fun deleteAccountChannels(context: Context, account: AbstractAccount) {
        // The channel objects are rebuilt only to read their ids.
        buildAccountChannels(context, account).forEach {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).deleteNotificationChannel(it.id)
        }
    }

    private fun buildAccountChannels(ctx: Context, account: AbstractAccount): List<NotificationChannel> {
        val groupId = "groupId_${AccountUtils.getAccountKey(account)}"
        // For an account key K this yields remindersIdK, messagesIdK and quickNoteIdK, all placed
        // in group groupId_K. The quick-note channel has low importance and shows no launcher
        // badge.
        return arrayOf(
                NotificationChannel("remindersId" + AccountUtils.getAccountKey(account), ctx.getString(R.string.reminders_channel_title), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("messagesId" + AccountUtils.getAccountKey(account), ctx.getString(R.string.messages_channel_title), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel("quickNoteId" + AccountUtils.getAccountKey(account), ctx.getString(R.string.quick_note_channel_title), NotificationManager.IMPORTANCE_LOW).apply {
                    setShowBadge(false)
                }
        ).asList().apply {
            forEach { it.group = groupId }
        }
    }
}
