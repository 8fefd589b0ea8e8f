/*
 * Supplies the bitmap for the save action: it records save as the chosen channel, captures the
 * share content view and compresses it with a limit of 300 * 1024 = 307200 passed to
 * compressBitmap.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.DeviceHelper
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R

internal class EverHubShareBitmapProvider(private val activity: EverHubShareCardActivity) :
    Function0<Bitmap> {

    override fun invoke(): Bitmap {
        EverHubShareCardActivity.onShareChannelSelected(activity, "save")
        return DeviceHelper.compressBitmap(
            ShareBitmapHelper.captureViewBitmap(
                activity.findViewById<View>(R.id.constraint_share_content) as ConstraintLayout
            ), 300 * 1024
        )
    }
}
