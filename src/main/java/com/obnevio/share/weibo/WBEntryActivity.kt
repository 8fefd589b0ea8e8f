/*
 * Starts a Weibo text share from a ShareInfo passed in the intent, then turns the SDK result into
 * toasts, a bus event on success, and closing itself. The companion invoke launches the activity.
 * onCreate reads the extra, creates shareHandler, installs the SDK and shares only on a fresh
 * start. The result comes back through onNewIntent or onActivityResult, and both pass it to
 * doResultIntent, which calls onComplete, onCancel or onError. shareHandler is only set in
 * onCreate after the extra check, and both result paths cast it without a null check.
 */
package com.obnevio.share.weibo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralsProvider
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.share.WbShareCallback
import com.obnevio.rxbus.RxBus
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.voicenote.R

@Keep
//代理Activity：onCreate时立即发起微博分享，并在此接收分享回调，处理后关闭自身
class WBEntryActivity : EvernoteFragmentActivity(), WbShareCallback {

    private var mShareInfo: ShareInfo? = null

    @JvmField
    var shareHandler: com.sina.weibo.sdk.share.WbShareHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra casts to null, so the activity finishes before shareHandler or the SDK
        // are set up.
        mShareInfo = intent.getSerializableExtra("shareInfo") as ShareInfo?
        if (mShareInfo == null) {
            finish()
            return
        }
        shareHandler = com.sina.weibo.sdk.share.WbShareHandler(this)
        com.sina.weibo.sdk.WbSdk.install(this, AuthInfo(Evernote.getAppContext(), APP_KEY,
            REDIRECT_URL, ""))

        // When the activity is recreated, savedInstanceState is non-null, so share() is skipped
        // and the message is not sent again.
        if (savedInstanceState == null) {
            share()
        }
    }

    @Keep
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the result intent rather than the launch intent.
        setIntent(intent)
        //把回调结果交给分享处理器
        (shareHandler as com.sina.weibo.sdk.share.WbShareHandler).doResultIntent(intent, this)
        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    private fun share() {
        // share() is only reached after onCreate checked mShareInfo for null, so the !! holds.
        val shareInfo = mShareInfo!!

        val multiMessage = WeiboMultiMessage()

        //设置分享文本
        val textObject = TextObject()
        val description: String
        val context = Evernote.getAppContext()
        val pluralsProvider = ComponentResolver.instance.find(context, PluralsProvider::class.java)
        val formatter = pluralsProvider.formatter
        // With no custom Weibo text, the formatted share_weibo_content string with "N" and the
        // title is used. In both branches the target URL is appended directly, with no separator:
        // description "Read " with URL "u" gives "Read u".
        if (TextUtils.isEmpty(shareInfo.weiboDescription)) {
            description = formatter.format(R.string.share_weibo_content, "N", shareInfo.title) + shareInfo.targetUrl
        } else {
            description = shareInfo.weiboDescription + shareInfo.targetUrl
        }
        textObject.text = description

        textObject.actionUrl = shareInfo.targetUrl
        multiMessage.textObject = textObject

        //分享文本
        (shareHandler as com.sina.weibo.sdk.share.WbShareHandler).shareMessage(multiMessage, false)
    }

    /**
     * This handles results the same way as onNewIntent. data may be null and is passed on
     * unchanged.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (shareHandler as com.sina.weibo.sdk.share.WbShareHandler).doResultIntent(data, this)

        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    /**
     * Success posts a ShareBusBean with isShareSuccess set to true for RxBus subscribers. Closing
     * is left to the method that called doResultIntent.
     */
    override fun onComplete() {
        val bean = ShareBusBean()
        bean.isShareSuccess = true
        RxBus.getDefault().post(bean)
        ToastUtils.show(R.string.share_success)
    }

    override fun onCancel() {
        ToastUtils.show(R.string.share_cancel)
    }

    override fun onError(baseResponse: com.sina.weibo.sdk.common.UiError) {
        ToastUtils.show(R.string.share_failed)
        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        protected val LOGGER = TaggedLogger.forClass(WBEntryActivity::class.java)

        /**
         * 认证的回调地址
         */
        private val REDIRECT_URL = "https://auth.example/wb/authCallback.action"

        private val APP_KEY = "YOUR_WEIBO_APP_KEY"

        private val BUNDLE_KEY_MSG_TYPE = "bundle_key_msg_type"

        /**
         * As an operator invoke, callers can write WBEntryActivity(context, info). A null
         * shareInfo starts nothing.
         */
        @JvmStatic
        operator fun invoke(context: Context, shareInfo: ShareInfo?) {
            if (shareInfo == null) {
                return
            }
            val weiboIntent = Intent()
            weiboIntent.setClass(context, WBEntryActivity::class.java)
            weiboIntent.putExtra("shareInfo", shareInfo)
            context.startActivity(weiboIntent)
        }
    }
}
