/*
 * Help screen that wires five rows to one shared click listener, which routes by view id to a
 * privacy dialog, the legal screen, an update check, a contact dialog or a web form for questions.
 * Both dialogs are built once, cached in fields and shown again on later clicks. The version line
 * is built at creation, and the companion lets other classes rebuild it, open the question form or
 * read the cached privacy dialog.
 */
package com.obnevio.main.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.buildprops.ReleaseProperties
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.LegalPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppNavigation
import com.evernote.util.AppLocator as Global
import com.evernote.weburl.WebUrls
import com.obnevio.voicenote.R
import java.text.SimpleDateFormat
import java.util.Date

class SupportActivity : EvernoteFragmentActivity() {

    /**
     * Null until the privacy row is first clicked; after that the same dialog is reused.
     */
    private var privacyDialog: AlertDialog? = null
    private var contactDialog: AlertDialog? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_support
    }

    /**
     * Evaluated while the activity object is being constructed, so the active account's base URL
     * is read once, before onCreate runs.
     */
    private val supportUrl: String? = let {
        val accountManager = Global.accountManager()
        val session = accountManager.account.info()
        "${session.baseUrl}/contact/support/ticket/?"
    }


    /**
     * 点击事件监听器，监听控件点击情况，根据控件ID分别响应不同的动作
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            // Each branch passes this activity to its helper, and ids not listed here are ignored.
            R.id.ll_support_activity_journal -> showPrivacyPolicy(this)
            R.id.ll_support_legal_provisions -> openLegalProvisions(this)
            R.id.ll_support_version_update -> checkForUpdates(this)
            R.id.ll_support_contact_us -> showContactUsDialog(this)
            R.id.ll_support_commit_question -> openSupportTicket(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        // 设置标题
        val title = findViewById<TextView>(R.id.tv_title)!!
        title.setText(R.string.redesign_mine_help)
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener(SupportFinishListener(this))

        updateVersionText()

        // All five rows share clickListener; each !! requires that id in activity_support, or
        // onCreate throws.
        findViewById<RelativeLayout>(R.id.ll_support_activity_journal)!!.setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.ll_support_legal_provisions)!!.setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.ll_support_version_update)!!.setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.ll_support_contact_us)!!.setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.ll_support_commit_question)!!.setOnClickListener(clickListener)

    }

    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * 显示privacy策略，弹窗显示
     */
    private fun showPrivacyPolicy(activity: SupportActivity) {
        // The message is a format pattern whose placeholder receives the privacy URL for the
        // account's service URL, and the result is parsed as HTML so the link can render.
        val msg = activity.getString(R.string.privacy_policy_msg)
        val formatedMsg = String.format(msg, WebUrls.getVoiceNotePrivacyUrl(activity.account.info().serviceUrl))
        val htmlString = Html.fromHtml(formatedMsg)

        // Built only on the first click, so later clicks show the message from that first build.
        if (activity.privacyDialog == null) {
            activity.privacyDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.activity_log)
                    .setMessage(htmlString)
                    .setPositiveButton(R.string.ok, SendLogClickListener(activity))
                    .setOnCancelListener(DialogCancelListener(activity))
                    .create()
        }
        // A new DialogLinkShowListener is attached on every call, just before show.
        activity.privacyDialog?.setOnShowListener(DialogLinkShowListener(activity))
        activity.privacyDialog?.show()
    }

    /**
     * 显示“联系我们”的弹窗
     */
    private fun showContactUsDialog(activity: SupportActivity) {
        // Tracked on every click, even when the cached dialog is only shown again.
        EventTracker2.track("my", "support", "click_contact_us", null)


        if (activity.contactDialog == null) {
            activity.contactDialog = AlertDialog.Builder(activity)
                    .setMessage(R.string.contract_us_tips)
                    .setPositiveButton(R.string.contract_us_yes, DialogDismissListener(activity))
                    .create()
        }
        activity.contactDialog?.show()
    }

    /**
     * 启动法律规定的Activity，显示法律规定的页面
     */
    private fun openLegalProvisions(activity: SupportActivity) {
        val intent = Intent()
        intent.setClass(activity, EvernotePreferenceActivity::class.java)
        // ":android:show_fragment" is the key behind PreferenceActivity.EXTRA_SHOW_FRAGMENT, so
        // the preference activity opens on the legal fragment.
        intent.putExtra(":android:show_fragment", LegalPreferenceFragment::class.java.name)
        activity.startActivity(intent)
    }

    /**
     * 更新版本检测，以及检测网络环境
     */
    private fun checkForUpdates(activity: SupportActivity) {
        // The checking text is shown first; with no network it is replaced at once, otherwise the
        // upgrade check runs and UpgradeResultCallback receives its result.
        findViewById<TextView>(R.id.tv_support_current_version)!!.text = getString(R.string.checking_for_updates)
        if (DeviceHelper.isNetworkUnavailable(activity)) {
            findViewById<TextView>(R.id.tv_support_current_version)!!.text = getString(R.string.network_is_unreachable)
        } else {
            AppNavigation.checkForUpgrade(this,
                    UpgradeResultCallback(activity),
                    2)

        }

    }

    /**
     * 提交反馈问题的链接
     */
    private fun openSupportTicket(activity: SupportActivity) {
        val builder = Uri.parse(supportUrl).buildUpon()
        // runCatching swallows any failure while reading the session, so the account parameters
        // may be missing or only partly added, while the fixed parameters below are still
        // appended.
        runCatching {
            if (Global.accountManager() != null && Global.accountManager().hasActiveAccount()) {
                val session = Global.accountManager().account.info()
                builder.appendQueryParameter("uid", session.accountId.toString())
                builder.appendQueryParameter("em", session.email)
                builder.appendQueryParameter("un", session.userName)
                val slaLevel = Global.accountManager().account.info().serviceLevel
                // Maps the service level's ordinal to a code for the sla parameter; ordinal 3 and
                // any ordinal above 4 send an empty value.
                val slaLevelSiren = when (slaLevel.ordinal) {
                    0 -> "f368c7a8d"
                    1 -> "pl3hk2osn7"
                    2 -> "p3fd9f8e4"
                    4 -> "eh68e45i7"
                    else -> ""
                }
                builder.appendQueryParameter("sla", slaLevelSiren)
            }
        }

        // These two are added whether or not an account was found; createdate is today's date as
        // eight digits, year then month then day.
        builder.appendQueryParameter("application", "EverVoiceNoteAndroid")
        builder.appendQueryParameter("createdate", SimpleDateFormat("yyyyMMdd").format(Date()))
        activity.startActivity(WebActivity.createWorkOrderIntent(activity, builder.build(), true))

    }

    /**
     * 更新版本号
     */
    private fun updateVersionText() {
        // Stays empty if reading the package info throws, and the label is then formatted with
        // that empty version.
        var version = ""
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            version = info.versionName.orEmpty()
            // Only the first matching flag adds a suffix, checked in the order CI, Dev, Beta.
            if (Global.features().isEnabledNow) {
                version += " CI"
            } else if (Global.features().isLoggingEnabled()) {
                version += " Dev"
            } else if (Global.features().isAvailable) {
                version += " Beta"
            }

            // Revision and hash are appended only for the CI or Beta flags: version name 1.2 with
            // CI gives "1.2 CI <B/H>", B being the formatted build string and H the hash. A
            // failure here keeps the suffixed version and prints the trace.
            if (Global.features().isEnabledNow || Global.features().isAvailable) {
                try {
                    val releaseProperties = ReleaseProperties.getInstance(Evernote.getAppContext())
                    val buildNumber = resources.getString(R.string.build, releaseProperties
                            .getFileInfoValue(ReleaseProperties.PropertyFile.BUILD, ReleaseProperties.InfoKey.REVISION))
                    val hashNum = releaseProperties
                            .getFileInfoValue(ReleaseProperties.PropertyFile.BUILD, ReleaseProperties.InfoKey.GIT_HASH)
                    version = "$version <$buildNumber/$hashNum>"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The label is set even after a failure above, using whatever version text was built.
        val versionTextView = findViewById<TextView>(R.id.tv_support_current_version)!!

        versionTextView.text = resources.getString(R.string.version_number, version)

    }


    /**
     * These entry points forward to private members, so code outside the class can reach them
     * through an activity instance.
     */
    companion object {
        fun refreshVersionText(activity: SupportActivity) {
            activity.updateVersionText()
        }

        fun openSupportTicket(activity: SupportActivity) {
            activity.openSupportTicket(activity)

        }

        fun getPrivacyDialog(activity: SupportActivity): AlertDialog? {
            return activity.privacyDialog
        }
    }

}
