/*
 * Tracks open discovery-related activities on one shared stack, ranked by a fixed grade per
 * activity class, so that opening a page closes tracked pages at the same or a deeper level.
 * addIfIsEverHubPage is meant to run when an activity appears. It pops and finishes tracked pages
 * from the top while their grade is at least the new page's grade, then pushes the new page.
 * destroyEverHubPage takes an activity off the stack. Both methods catch any Throwable and only
 * log it.
 */
package com.obnevio.discoveryinxiang.pagemanager

import android.app.Activity
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.HomePageActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverHubNoteSearchActivity
import com.obnevio.discoveryinxiang.EverhubTagsActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.main.activity.MainActivity
import logging.core.Logger
import java.util.Stack

object EverHubPageManager {
    /**
     * Holds the activities themselves; an entry stays until destroyEverHubPage removes it or a
     * later add finishes it.
     */
    private val activityStack = Stack<Activity>()

    /**
     * A higher number means a deeper page. Classes that are not listed get grade 0 from
     * getPageGrade but are never pushed.
     */
    private val EVER_HUB_PAGE_GRADE_MAP = hashMapOf(
        MainActivity::class.java.name to 1,
        EverhubTagsActivity::class.java.name to 2,
        EverHubNoteSearchActivity::class.java.name to 2,
        EverHubNoteAggregationActivity::class.java.name to 3,
        EverhubTopicListActivity::class.java.name to 3,
        HomePageActivity::class.java.name to 4,
        EverHubFollowActivity::class.java.name to 5,
        EverHubNoteDetailWebActivity::class.java.name to 6,
    )

    private fun getPageGrade(activity: Activity): Int {
        return EVER_HUB_PAGE_GRADE_MAP[activity.javaClass.name] ?: 0
    }

    fun Activity.addIfIsEverHubPage() {
        try {
            // Compares exact class names, so a subclass of a listed activity is not tracked.
            val isEverHubPage = EVER_HUB_PAGE_GRADE_MAP.keys.any {
                it == this.javaClass.name
            }
            // An activity already on the stack is ignored, so repeated calls do not finish
            // anything.
            if (!isEverHubPage || activityStack.contains(this)) {
                return
            }
            val log = "EverHubPageManager addIfIsEverHubPage ${this.javaClass.name} , grade:${
                getPageGrade(this)
            }"
            if (!Evernote.isCustomBuild() && Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "everhub share $log")
            }
            // Example: the stack holds Main(1), Tags(2), Aggregation(3) and Search(2) opens.
            // Aggregation and then Tags are finished, the loop stops at Main, and Search is
            // pushed. Opening HomePage(4) instead finishes nothing.
            val curPageLevel = getPageGrade(this)
            if (!activityStack.isEmpty()) {
                var topPage = activityStack.peek()
                // Finish every tracked page whose grade is not lower than the new page
                while (getPageGrade(topPage) >= curPageLevel) {
                    // The page is popped before finish, so a later destroyEverHubPage call for it
                    // finds it absent and returns.
                    activityStack.pop().finish()
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            4,
                            null,
                            null,
                            "EverHubPageManager finish ${topPage.javaClass.name} , grade:${getPageGrade(topPage)}"
                        )
                    }
                    // This break is needed because peek on an empty Stack throws, which would skip
                    // the add below.
                    if (activityStack.isEmpty()) break
                    topPage = activityStack.peek()
                }
            }
            // Vector.add appends, which puts the page on top just like push.
            activityStack.add(this)
        } catch (t: Throwable) {
            if (!Evernote.isCustomBuild() && Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, t, "everhub share  " + "EverHubPageManager addIfIsEverHubPage")
            }
        }
    }

    /**
     * Removes this activity from the stack, whether it is on top or destroyed out of order.
     */
    fun Activity.destroyEverHubPage() {
        try {
            if (!activityStack.contains(this)) {
                return
            }
            val log = "EverHubPageManager destroyEverHubPage ${this.javaClass.name} , grade:${
                getPageGrade(this)
            }"
            if (!Evernote.isCustomBuild() && Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "everhub share $log")
            }
            // Removes the activity wherever it sits, so the next add compares against whatever is
            // now on top.
            activityStack.remove(this)
        } catch (t: Throwable) {
            if (!Evernote.isCustomBuild() && Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, t, "everhub share  " + "EverHubPageManager destroyEverHubPage")
            }
        }
    }
}
