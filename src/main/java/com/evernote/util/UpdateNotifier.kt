/*
 * Checks for an app update and, when one is found, posts a notification that opens its download
 * link. The check runs on the IO scheduler and results are handled on the main thread.
 * UpdateInfoFilter drops results that report no update, and an error ends the stream quietly, so
 * no notification is posted.
 */
package com.evernote.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evernote.common.util.AutoUpdate
import com.evernote.common.util.AutoUpdateInfo
import com.evernote.notifications.ENNotificationsBuilder
import com.obnevio.voicenote.R

object UpdateNotifier {
    object UpdateInfoFilter: io.reactivex.functions.Predicate<Any> {

        @Throws(Exception::class)
        override fun test(info: Any): Boolean {
            // The cast is unchecked, so a non-AutoUpdateInfo element throws here, and the
            // onErrorComplete that follows turns that into plain completion.
            return (info as AutoUpdateInfo).isUpdateFound
        }

    }

    @SuppressLint("CheckResult")
    fun showUpdateNotification(context: Context) {
        // The returned Disposable is not kept, so nothing here can cancel the check once it has
        // started.
        AutoUpdate.checkAutoUpdate(context).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(UpdateInfoFilter).onErrorComplete()
                .subscribe(io.reactivex.functions.Consumer<Any> { info ->
                    val updateInfo = info as AutoUpdateInfo
                    val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val res = context.resources


                    val builder = ENNotificationsBuilder(context)
                    val intent = Intent(Intent.ACTION_VIEW).setData(updateInfo.downloadUri)

                    builder.setActivityIntent(intent)
                    // The title is the cmn_new_update text formatted with the app's label, looked
                    // up through the application info's labelRes.
                    val contentTitle = String.format(res.getString(R.string.cmn_new_update),
                            res.getString(context.applicationInfo.labelRes))
                    val notification =
                            builder.setContentTitle(contentTitle)
                                    .setContentText(res.getString(R.string.cmn_start_download))
                                    .build()
                    // The fixed id 101 makes each new update notification replace the previous one
                    // instead of adding another.
                    notificationManager.notify(101, notification)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
    }
}
