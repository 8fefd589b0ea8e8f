/*
 * Receives the result of checking the user's own words: a 200 response with a body goes to
 * handleCheckResponse, and a failure shows a retry toast and logs the reason unless this is a
 * custom build. The loading dialog is dismissed on every outcome.
 */
package com.obnevio.discoveryinxiang

import android.util.Log
import com.evernote.Evernote
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import net.melsatia.TextResponseCallback
import logging.core.Logger

class EverHubOwnWordsCallback(private val activity: EverHubOwnWordsEditActivity) :
    TextResponseCallback() {
    override fun onSuccess(code: Int, response: String?) {
        // Other success codes or empty bodies produce nothing visible beyond closing the dialog.
        if (code == 200 && response != null && response.isNotEmpty()) {
            EverHubOwnWordsEditActivity.handleCheckResponse(activity, response)
        }
        ShareBitmapHelper.dismissLoadingDialog()
    }

    override fun onFailure(code: Int, reason: String?) {
        EverHubOwnWordsEditActivity.showRetryToast(activity)
        val exception = "checkOwnWords onFailure $reason"
        if (!Evernote.isCustomBuild()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "everhub share " + exception)
            }
        }
        ShareBitmapHelper.dismissLoadingDialog()
    }
}
