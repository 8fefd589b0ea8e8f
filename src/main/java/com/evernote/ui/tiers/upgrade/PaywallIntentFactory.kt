package com.evernote.ui.tiers.upgrade

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import logging.core.Logger
import com.evernote.account.ServiceLevel
import com.evernote.bezier.ClientUtils
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object PaywallIntentFactory {

    /**
     * Do-nothing action handed to the dialog's cancel button.
     */
    private object NoOpRunnable : Runnable {
        override fun run() { }
    }

    /**
     * Allows the upgrade dialog and passes empty promo and activity codes.
     */
    fun getPaywallIntent(context: Context, tier: ServiceLevel?, offerCode: String?): Intent {
        return dispatchIntent(true, context, tier, offerCode, "", "")
    }

    fun getPaywallIntentWithCodes(
        context: Context,
        tier: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent =
        dispatchIntent(true, context, tier, offerCode, promoCode, activityCode)

    /**
     * Takes the tier from ClientUtils.getCurrentTier() instead of from the caller.
     */
    fun getOfferIntent(context: Context, offerCode: String): Intent =
        dispatchIntent(true, context, ClientUtils.getCurrentTier(), offerCode, "", "")

    /**
     * The only entry that lets the caller turn the upgrade dialog off.
     */
    fun getPaywallIntentForced(
        showUpgradeDialog: Boolean,
        context: Context,
        tier: ServiceLevel?,
        offerCode: String?
    ): Intent = dispatchIntent(showUpgradeDialog, context, tier, offerCode, "", "")

    /**
     * 在主线程上构建 Intent，非阻塞。
     * 如果已在主线程，直接执行并返回结果；
     * 如果不在主线程，post 到主线程异步执行，然后立即返回一个空的 Intent。
     */
    private fun dispatchIntent(
        showUpgradeDialog: Boolean,
        context: Context,
        tier: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        return if (DeviceHelper.isMainThread()) {
            buildIntentOnMainThread(showUpgradeDialog, context, tier, offerCode, promoCode, activityCode)
        } else {
            // 不阻塞调用方
            Handler(Looper.getMainLooper()).post {
                // The Intent built by the posted block is dropped, so off the main thread only its
                // side effects, the dialog or a started activity, take place.
                buildIntentOnMainThread(showUpgradeDialog, context, tier, offerCode, promoCode, activityCode)
            }
            Intent() // 返回占位 Intent
        }
    }

    /** 仅在主线程执行的真实构建逻辑 */
    private fun buildIntentOnMainThread(
        showUpgradeDialog: Boolean,
        context: Context,
        tier: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        // The branch is chosen by the top visible activity at call time, not by the passed
        // context.
        val topActivity = GlobalServices.visibility().topActivity()
        if (Logger.isLoggable(4, null)) Logger.log(
            4,
            null,
            null,
            "generateCallYXBJIntentInMainThread topActivity=$topActivity,context=$context,showUpgradeDialog=$showUpgradeDialog"
        )

        when (topActivity) {
            is VoiceMainActivity, is NewNoteActivity -> {
                // Without the dialog the paywall intent is built, and possibly already started by
                // buildPaywallIntent, then handed back.
                return if (!showUpgradeDialog) {
                    buildPaywallIntent(context, tier, offerCode, promoCode, activityCode)
                } else {
                    // The dialog is anchored to the top activity read again here, while its
                    // strings and the later startActivity use the passed context.
                    val dlg = ApplyJoinDialogs.createDialog(
                        GlobalServices.visibility().topActivity(),
                        context.getString(R.string.quota_reached_title),
                        context.getString(R.string.quota_reached_detailed),
                        context.getString(R.string.upgrade),
                        context.getString(R.string.cancel),
                        Runnable {
                            // Failures from building or starting the paywall are logged when level
                            // 6 is loggable instead of escaping the button's action.
                            try {
                                context.startActivity(
                                    buildPaywallIntent(context, tier, offerCode, promoCode, activityCode)
                                )
                            } catch (e: Exception) {
                                if (Logger.isLoggable(6, null)) {
                                    Logger.log(6, null, null, "paywall startActivity error:$e")
                                }
                            }
                        },
                        PaywallIntentFactory.NoOpRunnable
                    )
                    dlg.show()
                    // The dialog owns any launch, so the caller gets an empty Intent.
                    Intent()
                }
            }
            is GnomeWebViewActivity -> {
                // Inside the web view activity the paywall intent is built without a dialog,
                // whatever showUpgradeDialog says.
                return buildPaywallIntent(context, tier, offerCode, promoCode, activityCode)
            }
            else -> return Intent()
        }
    }

    private fun buildPaywallIntent(
        context: Context,
        tier: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        val uri: Uri
        val intent = Intent()
        // getPackageInfo throws when the package is absent; any exception here counts as not
        // installed.
        val installXBJ = try {
            context.packageManager.getPackageInfo("com.obnevio", 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        if (!installXBJ) {
            return MarketIntentLauncher.openMarketPage(context, "com.obnevio")
        }

        // Read again only after the probe succeeded, so the package is expected to be found.
        val pInfo = context.packageManager.getPackageInfo("com.obnevio", 0)
        // longVersionCode on API 28 and later, the int versionCode below it.
        val version =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode
                } else {
                    pInfo.versionCode.toLong()
                }
            }
        // An installed version below 2022927 is handled like a missing app and gets the market
        // page.
        if (version < 2022927L) {
            return MarketIntentLauncher.openMarketPage(context, "com.obnevio")
        }

        try {
            val uid =
                GlobalServices.accountManager().getActiveOrDefaultAccount().getUserId().toString()
            // Values are joined as they are: a null promo or activity code is written as the text
            // null, a non-empty offer code "abc" becomes voicenote_abc, and a null tier becomes
            // ServiceLevel.PRO.
            val temp = "obnevio://everapp/paywall?source=voicenote" +
                    "&uid=" + md5Hex(uid) +
                    "&offer_code=" + (if (TextUtils.isEmpty(offerCode)) "" else "voicenote_$offerCode") +
                    "&promo_code=" + promoCode +
                    "&activity_code=" + activityCode +
                    "&tier_type=" + (tier ?: ServiceLevel.PRO).value
            intent.action = Intent.ACTION_VIEW
            uri = Uri.parse(temp)
            intent.setData(uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The deep link is started here, and the same intent is then returned.
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as no activity handling the obnevio scheme, falls back to the
            // market page.
            return MarketIntentLauncher.openMarketPage(context, "com.obnevio")
        }

        return intent
    }

    /**
     * Hex-encodes the digest byte by byte, masking with 0xFF so a negative byte such as -1 gives
     * ff. Empty input returns an empty string, and a caught NoSuchAlgorithmException also yields
     * an empty string.
     */
    fun md5Hex(s: String): String {
        if (TextUtils.isEmpty(s)) return ""
        return try {
            val digest = MessageDigest.getInstance("")
            val bytes = digest.digest(s.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder()
            for (aByte in bytes) {
                var hex = Integer.toHexString(0xFF and aByte.toInt())
                if (hex.length == 1) hex = "" + hex
                sb.append(hex)
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }
    }
}
