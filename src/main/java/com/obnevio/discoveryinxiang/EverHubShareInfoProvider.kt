/*
 * Builds the share payload once a channel is picked. It shows a saving dialog, records the channel
 * and captures the share content view. If capture returns a bitmap, it stores a compressed bitmap
 * and compressed thumbnail bytes on the activity's share info. The dialog is dismissed before
 * returning, and the result is whatever getShareInfo returns, which may be null.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import android.view.View
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.share.channel.ShareType
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DeviceHelper
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R
import logging.core.Logger

internal class EverHubShareInfoProvider(private val activity: EverHubShareCardActivity) :
    Function3<ShareType, String?, String?, ShareInfo?> {
    override fun invoke(
        shareType: ShareType,
        source: String?,
        channel: String?
    ): ShareInfo? {
        ShareBitmapHelper.showLoadingDialog(activity, R.string.ever_hub_saving, true, null)
        EverHubShareCardActivity.onShareChannelSelected(activity, channel)
        val bitmap: Bitmap? =
            ShareBitmapHelper.captureViewBitmap(activity.findViewById<View>(R.id.constraint_share_content) as ConstraintLayout)
        // A null capture leaves the bitmap and thumbnail fields untouched.
        if (bitmap != null) {
            val bmpInfo = EverHubShareCardActivity.getShareInfo(activity)
            // Both fields use the same 300 * 1024 limit; the null-checked calls skip setting when
            // getShareInfo returns null.
            bmpInfo?.setBmp(DeviceHelper.compressBitmap(bitmap, 300 * 1024))
            val thumbInfo = EverHubShareCardActivity.getShareInfo(activity)
            thumbInfo?.thumbData = DeviceHelper.compressToBytes(bitmap, 300 * 1024)
            if (Logger.isLoggable(Log.INFO, null)) {
                val logInfo = EverHubShareCardActivity.getShareInfo(activity)
                Logger.log(
                    4, null, null,
                    "EverHubShareCardActivity share bitmap :" + logInfo?.thumbData?.size + ' '
                )
            }
        }

        ShareBitmapHelper.dismissLoadingDialog()
        return EverHubShareCardActivity.getShareInfo(activity)
    }
}
