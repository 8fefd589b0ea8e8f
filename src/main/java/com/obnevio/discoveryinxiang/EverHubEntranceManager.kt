/*
 * Decides whether three hub promotions appear (an entrance icon, a popup and a red dot) from
 * remote config flags, time windows and JSON image sources, and caches the parsed URLs, popup
 * settings and icon lifetime in externally readable properties. Each should-method runs the same
 * chain of gates: feature flag, then the configured window through isInTimeRange, then the source
 * JSON or counters stored in AppPrefs. The cached properties are filled only as a side effect of
 * those methods, so callers must call the matching method before reading them.
 */
package com.obnevio.discoveryinxiang

import android.text.TextUtils
import android.util.Log
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.config.ConfigManager
import org.json.JSONObject
import logging.core.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object EverHubEntranceManager {

    /**
     * Shared by every time parse here; config times must be written as year-month-day hour:minute,
     * and seconds are not read.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Milliseconds from now until the entrance icon's end time, set by shouldShowEntranceIcon only
     * after both icon URLs are non-empty.
     */
    var changeLong = 0L
        private set

    /**
     * Set by shouldShowPopup to the configured interval value times 60; the wait check multiplies
     * it again by 60 * 1000.
     */
    var popupInterval = 0L
        private set

    /**
     * Configured maximum number of popup shows, compared against the show count stored in prefs.
     */
    var popupTotalCount = 0
        private set

    var popupLandscapeUrl = ""
        private set

    var popupPortraitUrl = ""
        private set

    var entranceSelectedUrl = ""
        private set

    var entranceUnselectedUrl = ""
        private set


    /**
     * Picks the asset scale key from screen density: 640 and up gives 4x, 480 and up 3x, 320 and
     * up 2x, lower 1x; for example 400 dpi falls to 2x.
     */
    private fun getIconSize(): String {
        val res = Evernote.getAppContext().resources

        val densityDpi = res.displayMetrics.densityDpi
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "IconSize densityDpi = $densityDpi")
        }

        //1x(320)；2x(480)；3x(640)；4x
        return if (densityDpi >= 640) {
            "4x"
        } else if (densityDpi >= 480) {
            "3x"
        } else if (densityDpi >= 320) {
            "2x"
        } else {
            "1x"
        }
    }

    /**
     * Now counts as inside when its millisecond stamp equals either end exactly, otherwise it must
     * be strictly after start and before end; a value that fails to parse yields false instead of
     * throwing.
     */
    private fun isInTimeRange(
        startTimeString: String,
        endTimeString: String
    ): Boolean {
        val calNow = Calendar.getInstance()
        val date = calNow.time
        val startTime = try {
            dateFormat.parse(startTimeString)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val endTime = try {
            dateFormat.parse(endTimeString)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Parsed times sit on whole minutes, so this equality matches only when now lands on that
        // exact millisecond.
        if (date.time == startTime.time
            || date.time == endTime.time
        ) {
            return true
        }
        val calStartTime = Calendar.getInstance()
        calStartTime.time = startTime
        val calEndTime = Calendar.getInstance()
        calEndTime.time = endTime
        return calNow.after(calStartTime) && calNow.before(calEndTime)
    }

    /**
     * Gates in order: flag on, now inside the window, non-empty source JSON, both URLs found; then
     * it stores the JSON in prefs if changed, sets changeLong and returns true only while the end
     * time is still ahead.
     */
    fun shouldShowEntranceIcon(): Boolean {
        val changeIcon = ConfigManager.getInstance().getValue(
            "everhub_entrance_icon_show", false
        )
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "entranceIcon: changeIcon = $changeIcon")
        }
        if (!changeIcon) {
            return false
        }
        val startArea = ConfigManager.getInstance()
            .getValue("everhub_entrance_icon_start", "")

        val endArea = ConfigManager.getInstance()
            .getValue("everhub_entrance_icon_end", "")

        val timeIfEffect = isInTimeRange(startArea, endArea)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "entranceIcon: startTime = $startArea, endTime = $endArea, isEffective = $timeIfEffect")
        }
        if (!timeIfEffect) {
            return false
        }
        val sourceUrl = ConfigManager.getInstance()
            .getValue("everhub_entrance_icon_sourceurl", "")


        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }
        try {
            // Expected shape is selected and unselected, each keyed by the getIconSize scale, then
            // light, then a phone string; a missing level makes optJSONObject return null and the
            // next call throw NullPointerException, caught below.
            val tmp = JSONObject(sourceUrl)
            val size = getIconSize()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "IconSize iconSize = $size")
            }

            entranceUnselectedUrl = tmp.optJSONObject("unselected")
                .optJSONObject(size)
                .optJSONObject("light")
                .optString("phone")

            entranceSelectedUrl = tmp.optJSONObject("selected")
                .optJSONObject(size)
                .optJSONObject("light")
                .optString("phone")

        } catch (e: Exception) {
            // On a parse failure both URL properties keep what they held before, and the emptiness
            // check below uses those values.
            e.printStackTrace()
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "entranceIcon: unselectedUrl = $entranceUnselectedUrl, selectedUrl = $entranceSelectedUrl")
        }
        if (entranceUnselectedUrl.isNotEmpty() && entranceSelectedUrl.isNotEmpty()) {
            // Writes the source JSON to prefs only when it differs from the stored copy.
            if (sourceUrl != AppPrefs.EVERHUB_ENTRANCE_ICON_URL.value) {
                AppPrefs.EVERHUB_ENTRANCE_ICON_URL.set(sourceUrl)
            }
            val endTime = try {
                dateFormat.parse(endArea)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            val now = Date()
            // Positive while the end time is ahead; an end one hour away gives 3600000.
            changeLong = endTime.time - now.time
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "entranceIcon: changeLong = $changeLong")
            }
            return changeLong > 0
        }
        return false
    }

    /**
     * Same gates as the icon, plus show limits: a changed source JSON resets the stored dismiss
     * time, show count and shown flag; it then returns false once the count reaches the total or
     * the shown flag is set, otherwise true when enough time has passed since the last dismiss.
     */
    fun shouldShowPopup(): Boolean {
        val showPopup =
            ConfigManager.getInstance().getValue(
                "everhub_pop_show", false
            )
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "popup: showPopup = $showPopup")
        }
        if (!showPopup) {
            return false
        }
        val startTime = ConfigManager.getInstance()
            .getValue("everhub_pop_start", "")

        val endTime = ConfigManager.getInstance()
            .getValue("everhub_pop_end", "")

        val timeIfEffect = isInTimeRange(startTime, endTime)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "popup: startTime = $startTime, endTime = $endTime, isEffective = $timeIfEffect")
        }
        if (!timeIfEffect) {
            return false
        }
        val sourceUrl = ConfigManager.getInstance()
            .getValue("everhub_pop_sourceurl", "")


        if (TextUtils.isEmpty(sourceUrl)) {
            return false
        }
        try {
            val tmp = JSONObject(sourceUrl)

            // Popup images always use the 3x scale, whatever the screen density, under portrait
            // and landscape.
            popupPortraitUrl = tmp.optJSONObject("portrait")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")

            popupLandscapeUrl = tmp.optJSONObject("landscape")
                .optJSONObject("3x")
                .optJSONObject("light")
                .optString("phone")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "popup: portraitUrl = $popupPortraitUrl, landscapeUrl = $popupLandscapeUrl")
        }
        if (popupPortraitUrl.isNotEmpty() && popupLandscapeUrl.isNotEmpty()) {
            if (sourceUrl != AppPrefs.EVERHUB_POPUP_ICON_URL.value) {
                AppPrefs.EVERHUB_POPUP_ICON_URL.set(sourceUrl)
                AppPrefs.everhubPopupLastDismissTime.set(0L)
                AppPrefs.everhubPopupShowCount.set(0)
                AppPrefs.everhubPopupShow.set(false)
            }

            val hasShowCount = AppPrefs.everhubPopupShowCount.value
            val totalCount =
                ConfigManager.getInstance().getValue("everhub_pop_count", 0)

            popupTotalCount = totalCount as Int

            val tmpStr =
                ConfigManager.getInstance()
                    .getValue("everhub_pop_interval", "")

            // A non-numeric value becomes 0; for example "1.5" gives 90.
            popupInterval = ((tmpStr.toFloatOrNull() ?: 0f) * 60).toLong()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "popup: hasShowCount = $hasShowCount, totalCount = $popupTotalCount, interval = $popupInterval")
            }
            if (hasShowCount >= popupTotalCount) {
                return false
            }
            if (AppPrefs.everhubPopupShow.value) {
                return false
            }
            val dismissTime = AppPrefs.everhubPopupLastDismissTime.value
            val nowTime = Date()
            // With popupInterval 90 the required gap is 90 * 60 * 1000 = 5400000 ms after the
            // stored dismiss time; a reset dismiss time of 0 makes the gap the current epoch time.
            return nowTime.time - dismissTime > popupInterval * 60 * 1000L
        }
        return false
    }

    /**
     * Shows the dot at most once per configured window: the window last seen is kept in prefs as
     * start/end, and a different window resets the show count.
     */
    fun shouldShowRedPoint(): Boolean {
        val showRedPoint =
            ConfigManager.getInstance().getValue(
                "everhub_entrance_red_show", false
            )
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "redPoint: showRedPoint = $showRedPoint")
        }
        if (!showRedPoint) {
            return false
        }
        // Index 1 is read below, so the stored value must contain a slash.
        val everhubRedPointPref = AppPrefs.EVERHUB_RED_POINT_START_END.value.split("/")

        val prefStart = everhubRedPointPref[0]
        val prefEnd = everhubRedPointPref[1]
        val startTime = ConfigManager.getInstance()
            .getValue("everhub_entrance_red_start", "")

        val endTime = ConfigManager.getInstance()
            .getValue("everhub_entrance_red_end", "")

        val timeIfEffect = isInTimeRange(startTime, endTime)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "redPoint: startTime = $startTime, endTime = $endTime, isEffective = $timeIfEffect")
        }
        if (!timeIfEffect) {
            return false
        }
        // Runs only after the window check passes, so an expired or unparsable window never
        // overwrites the stored pair.
        if (startTime != prefStart || endTime != prefEnd) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "redPoint: new value")
            }
            AppPrefs.EVERHUB_RED_POINT_START_END.set("$startTime/$endTime")
            AppPrefs.everhubRedPointShowCount.set(0)
        }

        val hasShowCount =
            AppPrefs.everhubRedPointShowCount.value

        // Only a count below 1 lets the dot show; this method never increments the count itself.
        if (hasShowCount >= 1) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "redPoint: already shown")
            }
            return false
        }
        return true
    }
}
