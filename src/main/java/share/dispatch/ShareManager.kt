package share.dispatch

import android.app.Activity
import com.evernote.android.encryption.EncryptionUtils
import com.evernote.share.channel.CopyLinkShare
import com.evernote.share.channel.EmailShare
import com.evernote.share.channel.QqShare
import com.evernote.share.channel.ShareHandler
import com.evernote.share.channel.ShareType
import com.evernote.share.channel.SmsShare
import com.evernote.share.channel.WeChatShare
import com.evernote.share.channel.WeiboShareHandler
import com.evernote.share.model.ShareInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Hands a share to the handler of its channel, and makes the MD5 tokens that share requests carry.
 */
class ShareManager private constructor() {

    /** Whether notes may be shared publicly; the note screen shows its share item only then. */
    var isPublicShareEnabled = true

    fun share(activity: Activity, type: ShareType, info: ShareInfo) {
        handlerFor(type).share(activity, type, info)
    }

    private fun handlerFor(type: ShareType): ShareHandler = when (type) {
        ShareType.WECHAT -> WeChatShare(SendMessageToWX.Req.WXSceneSession)
        ShareType.MOMENTS -> WeChatShare(SendMessageToWX.Req.WXSceneTimeline)
        ShareType.WECHAT_FAVORITE -> WeChatShare(SendMessageToWX.Req.WXSceneFavorite)
        ShareType.QQ -> QqShare(false)
        ShareType.QZONE -> QqShare(true)
        ShareType.WEIBO -> WeiboShareHandler()
        ShareType.SMS -> SmsShare()
        ShareType.Email -> EmailShare()
        ShareType.CopyLink -> CopyLinkShare()
    }

    /** Lower-case hex of the MD5 of the value's UTF-8 bytes. */
    fun md5Hex(value: String): String = EncryptionUtils.toHex(EncryptionUtils.md5(value))!!

    companion object {
        private val instance = ShareManager()

        @JvmStatic
        fun getInstance(): ShareManager = instance
    }
}
