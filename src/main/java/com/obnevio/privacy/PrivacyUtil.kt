/*
 * Decides whether the user has consented to the privacy terms and whether the consent dialog
 * should appear. isPrivacyAgreed reads the preference flag chosen by account kind, using the same
 * keys PrivacyDialog writes. shouldShowPrivacyDialog returns false once consent exists and
 * otherwise follows the privacy_control_rule config value. showPrivacyDialog acts on that answer,
 * and only when the given context leads to an activity that is not finishing.
 */
package com.obnevio.privacy

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.evernote.AppPrefs
import logging.core.Logger
import com.evernote.Evernote
import com.evernote.config.ConfigManager
import com.evernote.util.AppLocator as GlobalServices
import org.jetbrains.anko.AnkoLogger

object PrivacyUtil : AnkoLogger {

    /** The name that Kotlin callers reach the helper by. */
    val instance: PrivacyUtil
        get() = this

    @JvmStatic
    fun isPrivacyAgreed(): Boolean {
        // Any Throwable from the account lookup is logged at INFO and then falls through to the
        // default key below.
        try {
            if (GlobalServices.accountManager() != null
                && GlobalServices.accountManager().hasActiveAccount()
            ) {
                val userInfo =
                    GlobalServices.accountManager().activeOrDefaultAccount.info()
                return if (userInfo.isChinaAccount()) {
                    AppPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "sp_privacy_policy_is_agree",
                        false
                    )
                } else {
                    AppPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "sp_privacy_policy_is_agree_en",
                        false
                    )
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO,
                    null,
                    null,
                    "PrivacyUtil check is Agree error," +
                            "error msg is:${e.message} "
                )
            }
        }
        // Reached with no active account or after an error. In both cases the default (Obnevio)
        // key decides.
        return AppPrefs.getBoolean(
            Evernote.getAppContext(),
            "sp_privacy_policy_is_agree",
            false
        )
    }


    /**
     * Returns true only when the dialog was shown. False comes both when no dialog is needed and
     * when no live activity is found, so false does not mean the user agreed.
     */
    fun showPrivacyDialog(
        context: Context,
        listener: PrivacyListener
    ): Boolean {
        if (shouldShowPrivacyDialog()) {
            // Unwrap the context to find the hosting activity
            var activity: Activity? = null
            var tmpContext = context
            // Walks the baseContext chain. For example, a theme wrapper around an activity unwraps
            // in one step, while the application context ends the loop with no activity. The
            // dialog itself is still built with the original context.
            while (tmpContext is ContextWrapper) {
                if (tmpContext is Activity) {
                    activity = tmpContext
                    break
                }
                tmpContext = tmpContext.baseContext
            }
            if (activity != null && !activity.isFinishing) {
                PrivacyDialog(context, listener).show()
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    fun shouldShowPrivacyDialog(): Boolean {
        if (isPrivacyAgreed()) {
            return false
        }
        var isShowDialog: Boolean
        // With no config value the rule is 1, so the dialog shows whenever consent is missing.
        val afterDay: Int = ConfigManager.getInstance().getValue("privacy_control_rule", 1)

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            val logMsg = "apolloConfig::$afterDay"
            Log.i(loggerTag, logMsg)
        }
        // 0: never, 1: always, 3: only with an active account, otherwise only without one
        isShowDialog = when (afterDay) {
            0 -> false
            1 -> true
            // Rule 2 behaves the same as unknown values. For example, rule 5 with no account
            // returns true, and with an account returns false.
            2 -> {
                !GlobalServices.accountManager().hasActiveAccount()
            }
            3 -> {
                GlobalServices.accountManager().hasActiveAccount()
            }
            else -> {
                !GlobalServices.accountManager().hasActiveAccount()
            }
        }
        return isShowDialog
    }
}
