/*
 * Shows a share panel for one note and routes each tap to a share channel, a local export
 * broadcast, a preview screen or an unpublish request. Each share target is shown only when a
 * remote JSON config enables it. Before any share target runs, onClick reads the note's markup and
 * pull-parses it to check for an image media element or non-blank text; if it finds neither, it
 * shows a toast and closes the panel. The companion keeps the one open dialog in a static field.
 * showNoteShareDialog creates it only for accounts with a bound mobile number, then starts the
 * homepage check. That check either hides the homepage row or asks the server whether the note is
 * already published.
 */
package com.obnevio.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.util.Log
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.db.repo.VelviTraNoteRepository
import app.http.HttpManager
import net.melsatia.TextResponseCallback
import share.channel.NoteShareHelper
import share.channel.ShareChannel
import com.evernote.client.analytics.EventTracker2
import com.evernote.config.ConfigManager
import com.evernote.share.channel.ShareType
import com.evernote.analytics2.AnalyticsKey
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.CommonUtils
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.MimeTypes
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.login.LoginActions
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.voicenote.R
import logging.core.Logger
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader

/**
 * Holds one note's share options. It registers itself on RxBus in onCreate, so a successful-share
 * event closes it. The homepage row's click wiring and icons are switched by setHomepageState.
 */
class ShareNoteDialog private constructor(activity: Activity,
    /**
     * 笔记ID
     */
    override val noteGuid: String,
    private val rawShareText: String?,
    private val publishable: Boolean, private val shareType: ShareDialogType, private val published: Boolean) : ShareBaseDialog(activity), View.OnClickListener, ShareDialogApi {

    /**
     * Set in onCreate, so it is null until the dialog has been created; every share branch of
     * onClick dereferences it with !!.
     */
    private var shareHelper: ShareChannel? = null

    override val isPublishable: Boolean
        get() = publishable

    /**
     * Null or empty raw text both yield "", so callers never see null.
     */
    override val shareText: String
        get() = if (TextUtils.isEmpty(rawShareText)) {
            ""
        } else rawShareText!!

    init {
        initActivity(activity)
    }

    override fun isShareable(): Boolean? {
        return super.canShare()
    }

    override fun resetShare() {
        super.resetShare()
    }

    override fun refreshShare() {
        super.refreshShare()
    }

    /**
     * Clears the static instance before the base dismiss, so current() returns null once the panel
     * closes. Every closing path goes through here: share success, export, preview, unpublish and
     * the no-content toast.
     */
    override fun dismiss() {
        instance = null
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_note)
        shareHelper = NoteShareHelper(mActivity, this)
        // Converts 65 dp to pixels with rounding. At density 2.0 this gives 65*2+0.5 = 130.5,
        // truncated to 130; at 1.5 it gives 97.5+0.5, which becomes 98.
        val dp = 65f
        val scale = mActivity!!.resources.displayMetrics.density
        val pixelWidth = (dp * scale + 0.5f).toInt()
        // Paired with key by index: ids[i] is shown or hidden by the config entry key[i], so the
        // two arrays must stay in the same order.
        val ids = intArrayOf(
            R.id.dialog_share_wechat,
            R.id.dialog_share_moment,
            R.id.dialog_share_weibo,
            R.id.dialog_share_qq,
            R.id.dialog_share_qzone,
            R.id.dialog_share_link,
            R.id.dialog_share_stop
        )
        val key = arrayOf(
            "wechat",
            "wechatmoments",
            "weibo",
            "qq",
            "qzone",
            "copylink",
            "stop",
            "image",
            "report"
        )
        // Starts as an empty object. If the config value is missing, empty or not valid JSON,
        // has() is false for every key and all seven share targets end up GONE.
        var json: JSONObject? = JSONObject()
        val jsonValue = ConfigManager.getInstance().getValue("shareItemsConfigNew", "")

        if (jsonValue != null && jsonValue != "") {
            try {
                json = JSONObject(jsonValue)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        for (i in 0 until ids.size) {
            val theIcon = findViewById<TextView>(ids[i])
            // A view that is absent or has no layout params is skipped entirely: it keeps its
            // layout-defined visibility and gets no click listener.
            if (theIcon != null && theIcon.layoutParams != null) {
                theIcon.layoutParams.width = pixelWidth
                theIcon.setOnClickListener(this)
                // A target is visible only when its key exists and reads as true. A missing key,
                // false, or a value getBoolean cannot read as a boolean all give GONE.
                if (json!!.has(key[i])) {
                    try {
                        theIcon.visibility = if (json!!.getBoolean(key[i]))
                            View.VISIBLE
                        else
                            View.GONE
                    } catch (e: Exception) {
                        theIcon.visibility = View.GONE
                    }

                } else {
                    theIcon.visibility = View.GONE
                }
            }
        }
        // These controls are not config-gated; each is wired only when it exists in the layout.
        var icon = findViewById<View>(R.id.dialog_share_dismiss)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById(R.id.share_to_homepage_layout)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById<View>(R.id.publish_note_decor_txt)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById<View>(R.id.dialog_share_import_pdf)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById<View>(R.id.dialog_share_import_txt)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById<View>(R.id.dialog_share_import_voice)
        if (icon != null) icon.setOnClickListener(this)
        icon = findViewById<View>(R.id.dialog_share_dismiss)
        if (icon != null) icon.setOnClickListener(this)
        // Makes shareBusEvent receive ShareBusBean events posted on the default bus.
        RxBus.getDefault().register(this)

        // Records the panel opening itself with the label "click".
        trackShareClick(noteGuid, "click")

        icon = findViewById(R.id.share_to_homepage_layout)
        // Copy shows the homepage row and the title. Save hides both and shows the dismiss
        // control. Share shows the row but hides the title.
        when (shareType) {
            ShareDialogType.Copy -> {
                icon?.visibility = View.VISIBLE
                icon = findViewById(R.id.share_icon_title)
                if (null != icon) {
                    icon.visibility = View.VISIBLE
                }
            }
            ShareDialogType.Save -> {
                icon?.visibility = View.GONE
                icon = findViewById(R.id.share_icon_title)
                if (null != icon) {
                    icon.visibility = View.GONE
                }
                icon = findViewById(R.id.dialog_share_dismiss)
                icon?.visibility = View.VISIBLE
            }
            ShareDialogType.Share -> {
                icon?.visibility = View.VISIBLE
                icon = findViewById(R.id.share_icon_title)
                if (null != icon) {
                    icon.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View) {
        var hasContent = true
        // The three export controls skip the content check. Every other view, including dismiss,
        // reads and parses the note first.
        if (v.id != R.id.dialog_share_import_voice && v.id != R.id.dialog_share_import_txt && v.id != R.id.dialog_share_import_pdf) {
            var content: String
            val account = GlobalServices.accountManager().activeAccount
            val noteProvider = account.linkedNoteProvider
            var reader: BufferedReader? = null
            try {
                // The published flag is passed through to the note provider along with the guid.
                reader = BufferedReader(InputStreamReader(noteProvider.openNoteStream(noteGuid, published)))
                val buffer = CharArray(1024)
                val sb = StringBuilder()
                // Reads in 1024-char chunks until read returns -1, appending only the len chars
                // actually filled.
                while (true) {
                    val len = reader!!.read(buffer)
                    if (len == -1) {
                        break
                    }
                    sb.append(buffer, 0, len)
                }
                content = sb.toString()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "GetEnmlFromNoteGuid get enml error")
                }
                content = ""
            } finally {
                // Closes the stream on both the success and failure paths; reader stays null if
                // the stream could not be opened.
                reader?.close()
            }

            // flag records an image-typed en-media element; needMark records that some non-blank
            // text was collected.
            var flag = false
            var mContent = ""
            var needMark = false
            try {
                val parser = XmlPullParserFactory.newInstance().newPullParser()
                parser.setInput(StringReader(content))
                var eventType = parser.eventType
                // xTag is true only between a start tag and the next end tag. In
                // <div>a<br/>b</div>, "a" counts, but "b" follows br's END_TAG and does not.
                var xTag = false
                while (eventType != (XmlPullParser.END_DOCUMENT)) {
                    val tag = parser.name
                    val atrCount = parser.attributeCount
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            xTag = true
                            if (TextUtils.equals(tag, "en-media")) {
                                for (i in 0 until atrCount) {
                                    val atrName = parser.getAttributeName(i)
                                    val atrVal = parser.getAttributeValue(i)
                                    // Once an image type is seen, flag stays true and later type
                                    // attributes are not checked.
                                    if (!flag && TextUtils.equals(atrName, "type")) {
                                        flag = MimeTypes.isImageMime(atrVal)
                                    }
                                }
                            }
                        }
                        XmlPullParser.TEXT -> {
                            val text = parser.text
                            if (xTag) {
                                if (!StringUtils.isNullOrEmpty(text.trim())) {
                                    mContent = mContent + text
                                }
                            }
                            // mContent only grows, so needMark ends true exactly when some counted
                            // text was non-blank.
                            if (!needMark && !StringUtils.isNullOrEmpty(mContent)) {
                                needMark = true
                            }
                        }
                        XmlPullParser.END_TAG -> xTag = false
                    }
                    eventType = parser.next()
                }
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                // keep what was found before the failure
            }
            hasContent = flag || needMark
        }
        // With no image and no text, the tap closes the panel instead of performing its action.
        if (!hasContent) {
            ToastUtils.show(R.string.toast_no_content_share)
            dismiss()
            return
        }

        when (v.id) {
            R.id.dialog_share_dismiss -> dismiss()
            // The Weibo install check uses the Weibo SDK handler; the click is tracked whether or
            // not the app is installed.
            R.id.dialog_share_weibo -> {
                val weiboApi = com.sina.weibo.sdk.share.WbShareHandler(mActivity)
                if (weiboApi.isWbAppInstalled()) {
                    shareHelper!!.shareForPublic(ShareType.WEIBO)
                } else {
                    ToastUtils.show(R.string.weibo_not_installed)
                }
                trackShareClick(noteGuid, "click_weibo")
            }
            R.id.dialog_share_wechat -> {
                // When WeChat is missing nothing happens apart from tracking; unlike Weibo, no
                // toast is shown. The QQ branches behave the same way.
                if (shareHelper!!.isWeChatInstalled) {
                    shareHelper!!.shareForPublic(ShareType.WECHAT)
                }
                trackShareClick(noteGuid, "click_wechat")
            }
            R.id.dialog_share_moment -> {
                if (shareHelper!!.isWeChatInstalled) {
                    shareHelper!!.shareForPublic(ShareType.MOMENTS)
                }
                trackShareClick(noteGuid, "click_moments")
            }
            R.id.dialog_share_qq -> {
                if (shareHelper!!.isQqInstalled) {
                    shareHelper!!.shareForPublic(ShareType.QQ)
                }
                trackShareClick(noteGuid, "click_qq")
            }
            R.id.dialog_share_qzone -> {
                if (shareHelper!!.isQqInstalled) {
                    shareHelper!!.shareForPublic(ShareType.QZONE)
                }

                trackShareClick(noteGuid, "click_qzone")
            }

            R.id.dialog_share_link -> {
                // A null ShareType is the copy-link case handed to the helper.
                shareHelper!!.shareForPublic(null)
                trackShareClick(noteGuid, "click_copy_link")
            }
            R.id.dialog_share_stop -> {
                shareHelper!!.stopSharing()
                trackShareClick(noteGuid, "click_stop_sharing")
            }
            // Only the voice export is tracked. The local broadcast reaches only receivers
            // registered through LocalBroadcastManager in this process.
            R.id.dialog_share_import_voice -> {
                trackShareClick(noteGuid, "click_audio")
                val intent = Intent("com.obnevio.voicenote.action.NOTE_TO_voice")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                dismiss()
            }

            R.id.dialog_share_import_txt -> {
                val intent = Intent("com.obnevio.voicenote.action.NOTE_TO_TXT")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                dismiss()
            }

            R.id.dialog_share_import_pdf -> {
                val intent = Intent("com.obnevio.voicenote.action.NOTE_TO_PDF")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                dismiss()
            }

            R.id.share_to_homepage_layout -> {
                // Opens the preview screen for this note's guid, then closes the panel.
                context.startActivity(PreviewNoteWebActivity.newIntent(context, noteGuid))
                dismiss()

            }

            R.id.publish_note_decor_txt -> {
                // The confirm action sits on the negative button and cancel on the positive one;
                // only confirm sends the unpublish request.
                ENAlertDialogBuilder(v.context)
                    .setMessage(R.string.unpublish_confirm_dialog_title)
                    .setNegativeButton(R.string.confirm, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            var auth = ""
                            try {
                                // Falls back to an empty auth header when the token is null or the
                                // account lookup throws.
                                auth = GlobalServices.accountManager().activeAccount.sessionInfo.authToken ?: ""
                            } catch (e: Exception) {
                                // ignore
                            }

                            HttpManager
                                .getInstance()
                                .newPostRequest()
                                .addHeader("auth", auth)
                                .addParam("noteGuid", noteGuid)
                                .setUrl(GlobalServices.accountManager().activeAccount.sessionInfo.serviceUrl
                                    + "/third/discovery/client/restful/public/blog-note/unpublish")
                                .execute(object : TextResponseCallback() {
                                    // On success, rewires the homepage row to the unpublished
                                    // state before closing.
                                    override fun onSuccess(code: Int, response: String) {
                                        ToastUtils.show(R.string.unpublish_suc_toast)
                                        setHomepageState(false)
                                        dismiss()
                                    }

                                    // On failure the panel stays open and no message is shown.
                                    override fun onFailure(code: Int, response: String) {

                                    }
                                })
                        }
                    }).setPositiveButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(bean: ShareBusBean) {
        if (bean.isShareSuccess) {
            dismiss()
        }
    }

    /**
     * true means published: the row loses its click listener and the unpublish text becomes the
     * tap target. false means unpublished: the row opens the preview again and the publish
     * decoration is shown. All five views must exist, or the !! throws.
     */
    fun setHomepageState(show: Boolean) {
        if (show) {
            val v = findViewById<View>(R.id.share_to_homepage_layout)!!
            v.setOnClickListener(null)
        } else {
            val v = findViewById<View>(R.id.share_to_homepage_layout)!!
            v.setOnClickListener(this)
        }

        // These views are read from this dialog itself, so the static instance need not be set
        // when this runs.
        val visitHomepageIcon = findViewById<View>(R.id.publish_notes_logo) as ImageView?
        val visitHomepageTitle = findViewById<View>(R.id.publish_notes_desc) as TextView?
        val publishNoteDecor = findViewById<View>(R.id.publish_note_decor) as ImageView?
        val publishNoteDecorTxt = findViewById<View>(R.id.publish_note_decor_txt) as TextView?
        visitHomepageIcon!!.visibility = View.VISIBLE
        visitHomepageTitle!!.visibility = View.VISIBLE

        // The published state shows the unpublish logo and the "has been published" text, and
        // swaps the decor image for the tappable unpublish text.
        if (show) {// published
            visitHomepageIcon.setImageResource(R.drawable.unpublish_notes_logo)
            visitHomepageTitle.setText(R.string.publish_note_has_been_published)
            publishNoteDecor!!.visibility = View.GONE
            publishNoteDecorTxt!!.visibility = View.VISIBLE
        } else {// publish
            visitHomepageIcon.setImageResource(R.drawable.publish_notes_logo)
            visitHomepageTitle.setText(R.string.publish_note_to_homepage)
            publishNoteDecor!!.visibility = View.VISIBLE
            publishNoteDecorTxt!!.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Holds at most one panel; a new showNoteShareDialog overwrites it, and dismiss clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ShareNoteDialog? = null

        /** The share dialog now open, for the callbacks of its homepage check. */
        internal fun current(): ShareNoteDialog? = instance

        /**
         * The method's indexable argument fills the constructor's publishable slot, while its own
         * publishable argument only selects the homepage check below.
         */
        @JvmStatic
        fun showNoteShareDialog(
            activity: Activity,
            guid: String,
            shareText: String?,
            indexable: Boolean,
            publishable: Boolean,
            type: ShareDialogType,
            isPublished: Boolean
        ) {
            try {
                val accountManager = GlobalServices.accountManager()
                val account = accountManager.activeAccount
                val si = account.sessionInfo
                // Accounts without a bound mobile number are sent to phone binding and no panel is
                // created.
                if (TextUtils.isEmpty(si.bindedMobile)) {
                    LoginActions.startPhoneBinding(activity, "")
                    return
                }
                instance = ShareNoteDialog(activity, guid, shareText, indexable,
                    type,
                    isPublished)
                instance!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            if (publishable) {// 需要判断分享笔记在首页是否存在
                // Looks up the note's space and notebook; GuidSubscriber handles the result for
                // this guid.
                VelviTraNoteRepository().getSpaceIdAndNotebook(guid).subscribe(GuidSubscriber(guid))
            } else {
                // foreCheck true skips the config check and hides the homepage row directly.
                updateHomepageLayout(guid, true)
            }
        }

        /**
         * Reads the static instance with !!, so it must run while a panel exists. With foreCheck
         * false, the server is queried only if discovery_homepage_visible is true and the row is
         * currently visible; in every other case the row is hidden.
         */
        fun updateHomepageLayout(guid: String, foreCheck: Boolean) {
            if (!foreCheck) {
                val state = ConfigManager.getInstance().getValue<Boolean>("discovery_homepage_visible",
                    false)// 首页功能是否开放
                if (state && instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility == View.VISIBLE) {
                    checkBlogNoteExists(guid)
                    return
                }
            }
            val v = instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!
            v.visibility = View.GONE
        }

        // 判断笔记是否已发布到首页
        fun checkBlogNoteExists(noteGuid: String?) {
            var auth = ""
            try {
                val accountManager = GlobalServices.accountManager()
                val account = accountManager.activeAccount
                val si = account.sessionInfo
                auth = si.authToken ?: ""
            } catch (e: Exception) {
                // ignore
            }

            // A null guid returns after the auth lookup, so no spinner is started and no request
            // is sent.
            if (null == noteGuid) return
            var everhubStateLoading: ImageView? = null
            // The spinner runs only while the panel is showing. Otherwise ExistsCheckCallback
            // receives null instead of an icon.
            if (instance != null && instance!!.isShowing) {
                everhubStateLoading = instance!!.findViewById<View>(R.id.everhub_state_loading)!! as ImageView
                // Pivots sit 12 dp in from the icon's left and top edges, converted to pixels for
                // the icon's context.
                val rotateAnimation = RotateAnimation(0f, 360f,
                    CommonUtils.dpToPx(everhubStateLoading.context, 12f) * 1f,
                    CommonUtils.dpToPx(everhubStateLoading.context, 12f) * 1F)
                // One full turn every 300 ms, repeating until the animation is stopped elsewhere.
                rotateAnimation.duration = 300
                rotateAnimation.repeatCount = Animation.INFINITE
                everhubStateLoading.startAnimation(rotateAnimation)
            }
            HttpManager
                .getInstance()
                .newGetRequest()
                .addHeader("auth", auth)
                .addParam("noteGuid", noteGuid)
                .setUrl(GlobalServices.accountManager().activeAccount.sessionInfo.serviceUrl
                    + "/third/discovery/client/restful/public/blog-note/exists")
                .execute(ExistsCheckCallback(everhubStateLoading))
        }

        // 记录分享面板的点击事件
        private fun trackShareClick(noteGuid: String, label: String) {
            // The category, action and label are sent both in the map and as separate arguments.
            val map = HashMap<String, String>()
            map["category"] = "audionote"
            map["action"] = "share"
            map["label"] = label
            // An empty guid is reported as a single space, and an empty label is likewise sent as
            // a space.
            if (TextUtils.isEmpty(noteGuid)) {
                map[AnalyticsKey.NOTE_ID.readableName] = " "
            } else {
                map[AnalyticsKey.NOTE_ID.readableName] = noteGuid
            }
            EventTracker2.trackEvent("audionote", "share", if (TextUtils.isEmpty(label)) " " else label, map)
        }
    }
}
