/*
 * Sends a ShareInfo to Weibo as a multi-message through the Weibo SDK share handler, then reports
 * the outcome by toast and by a bus event. setupSdk must run first, because it creates weiboApi.
 * prepareData then builds multiMessage, and doShare sends it. onActivityResult passes the returned
 * intent to the SDK with this handler as callback, and the SDK then calls onComplete, onCancel or
 * onError.
 */
package com.evernote.share.channel

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.share.model.ShareInfo
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.obnevio.rxbus.RxBus
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.voicenote.R
import java.io.File

open class WeiboShareHandler : ShareHandler(), com.sina.weibo.sdk.share.WbShareCallback {
    /**
     * Stays null until setupSdk runs. While it is null, onActivityResult and doShare do nothing.
     */
    private var weiboApi: com.sina.weibo.sdk.share.WbShareHandler? = null
    /**
     * Each prepareData call replaces this with a new message.
     */
    private var multiMessage: WeiboMultiMessage? = null

    override fun setupSdk() {
        val authInfo = AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://share.example/wb/authCallback.action", "")
        weiboApi = com.sina.weibo.sdk.share.WbShareHandler(activity)
        com.sina.weibo.sdk.WbSdk.install(activity, authInfo)
    }

    override fun prepareData(info: ShareInfo) {
        val message = WeiboMultiMessage()
        multiMessage = message
        if (info.isMsgTypeImg) {
            val imgObj = ImageObject()
            // A bitmap is preferred over thumbData. If both are null, the ImageObject carries no
            // data.
            if (info.bmp != null) {
                imgObj.setImageData(info.bmp)
            } else if (info.thumbData != null) {
                imgObj.imageData = info.thumbData
            }
            message.imageObject = imgObj

            // Image shares attach text only when they are not activity shares, and webpage shares
            // only when they are. An empty summary still attaches a TextObject, just without text.
            if (!info.isActivityShare) {
                // text
                val textObject = TextObject()
                if (!StringUtils.isNullOrEmpty(info.summary)) {
                    textObject.text = info.summary
                }
                message.textObject = textObject
            }

            if (!StringUtils.isNullOrEmpty(info.imageLocalPath)) {
                //多图
                val multiImageObject = MultiImageObject()
                val uriList = ArrayList<Uri?>()
                // From Android N onward, the local path becomes a FileProvider content URI. A
                // missing file gives null, and that null is still added to the list. Older
                // versions parse the path directly as a Uri.
                val fileProviderUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val file = File(info.imageLocalPath)
                    if (!file.exists()) {
                        null
                    } else {
                        FileProvider.getUriForFile(
                            activity,
                            "com.obnevio.voicenote",
                            file
                        )
                    }
                } else {
                    Uri.parse(info.imageLocalPath)
                }
                uriList.add(fileProviderUri)
                multiImageObject.imageList = uriList
                message.multiImageObject = multiImageObject
            }
        } else {
            val imgObj = WebpageObject()
            // Each webpage object gets a newly generated id.
            imgObj.identify = Evernote.generateId()
            imgObj.title = info.title
            imgObj.description = info.summary
            imgObj.actionUrl = info.targetUrl
            // When no thumbnail is supplied, createThumbnailBytes builds one.
            if (info.thumbData == null) {
                // generate one thumbData
                imgObj.thumbData = createThumbnailBytes()
            } else {
                imgObj.thumbData = info.thumbData
            }
            if (info.isActivityShare) {
                // text
                val textObject = TextObject()
                if (!StringUtils.isNullOrEmpty(info.summary)) {
                    textObject.text = info.summary
                }
                message.textObject = textObject
            }
            message.mediaObject = imgObj
        }
    }

    /**
     * Requires an attached activity as well as the SDK's installed-app check.
     */
    override fun isInstalled() = activity != null && (weiboApi as com.sina.weibo.sdk.share.WbShareHandler).isWbAppInstalled()
    override fun onStart() {}

    override fun onActivityResult(intent: Intent) {
        weiboApi?.let {
            (it as com.sina.weibo.sdk.share.WbShareHandler).doResultIntent(intent, this)
        }
    }

    override fun doShare() {
        weiboApi?.let {
            (it as com.sina.weibo.sdk.share.WbShareHandler).shareMessage(multiMessage, false)
        }
    }

    override fun onCancel() {
        ToastUtils.show(R.string.share_cancel)
    }

    /**
     * Posts a ShareBusBean with isShareSuccess set to true on the default RxBus. It also shows a
     * success toast and, for ProfileSharingActivity hosts, reports a WEIBO share.
     */
    override fun onComplete() {
        val shareBusBean = ShareBusBean()
        shareBusBean.isShareSuccess = true
        RxBus.getDefault().post(shareBusBean)
        ToastUtils.show(R.string.share_success)
        if (activity is ProfileSharingActivity) {
            (activity as ProfileSharingActivity).onShareSuccess(ShareType.WEIBO)
        }
    }

    override fun onError(error: com.sina.weibo.sdk.common.UiError?) {
        ToastUtils.show(R.string.share_failed)
    }
}
