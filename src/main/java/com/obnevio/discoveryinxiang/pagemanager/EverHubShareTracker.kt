/*
 * Sends "discover" analytics events through EventTracker2. The share helpers fix the action to
 * "shitang_share" and the social helper fixes it to "shitang_social". Every helper ends in
 * trackEvent, which copies each non-null source, userId, destination and custom-content flag into
 * a params map. Outside custom builds, trackEvent also logs a summary line before sending. Share
 * events take the user id from the active or default account, while social events use whatever id
 * the caller passes.
 */
package com.obnevio.discoveryinxiang.pagemanager

import android.util.Log
import com.evernote.Evernote
import com.evernote.client.analytics.EventTracker2
import com.evernote.util.AppLocator as GlobalServices
import logging.core.Logger

object EverHubShareTracker {

    fun trackShareClick(source: String?) {
        trackShitangShare("click_share_button", source)
    }

    /**
     * The caller chooses the label, and the source is always "nullfan".
     */
    fun trackNoFan(label: String) {
        trackShitangShare(label, "nullfan")
    }

    /** A click on a selection menu's entry other than share (the copy item of a note's text). */
    fun trackFlagEntrance(source: String?) {
        trackShitangShare("click_flag_entrance", source)
    }

    fun trackShitangShare(
        label: String,
        source: String? = null,
        to: String? = null,
        hasCustomContent: Boolean? = null
    ) {
        // The user id is always the active or default account's id converted to a string, never
        // null.
        trackEvent(
            label,
            "shitang_share",
            source,
            to,
            hasCustomContent,
            GlobalServices.accountManager().getActiveOrDefaultAccount().userId.toString()
        )
    }

    fun trackShitangSocial(
        label: String,
        source: String?,
        userId: String?
    ) {
        // Social events never carry a destination or a custom-content flag.
        trackEvent(
            label,
            "shitang_social",
            source,
            null,
            null,
            userId
        )
    }

    fun trackEvent(
        label: String,
        action: String,
        source: String?,
        to: String?,
        hasCustomContent: Boolean?,
        userId: String?
    ) {
        // Absent values are left out rather than sent empty. For example, trackShareClick(null)
        // sends only "userid".
        val params = HashMap<String, String>()
        source?.let {
            params["source"] = it
        }
        userId?.let {
            params["userid"] = it
        }
        to?.let {
            params["to"] = it
        }
        hasCustomContent?.let {
            // The flag is sent as "1" or "0"; for example, true gives "1".
            params["custom_content"] = if (it) "1" else "0"
        }
        val log =
            "label:${label};action:${action};" +
                    "source:${source};to:${to};hasCustomContent:${hasCustomContent};" +
                    "userId:${userId}"
        if (!Evernote.isCustomBuild()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "everhub share $log")
            }
        }
        // The category is always "discover", the action is the event name, the label is passed
        // next, and the fourth argument is always null.
        EventTracker2.sendEvent(
            "discover",
            action,
            label,
            null,
            params
        )
    }

}
