/*
 * Shows one-time tap-target guide prompts for mind map features. Each prompt is remembered per
 * account and per guide key. showGuide drops requests for a finishing activity, an account type
 * that can't show guides, a guide already seen, or the indent guide in landscape. It then replaces
 * any current prompt and shows the new one at once or after the next layout pass. currentGuide
 * holds the one tracked prompt. GuideDismissListener records the guide as seen and clears
 * currentGuide only when the prompt finishes hiding.
 */
package com.obnevio.mindmap.guide

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.evernote.Prefs
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActivityTracker
import com.evernote.util.AppLocator as Global
import com.obnevio.voicenote.R
import com.evernote.util.CommonUtils
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

object GuideHelper {

    /**
     * At most one prompt is tracked. showGuide dismisses the previous one before tracking a new
     * one.
     */
    private var currentGuide: MaterialTapTargetPrompt? = null

    private fun saveGuideShown(key: String) {
        Prefs.writeBooleanToFile("prefer_mind_map_guide", guideKey(key), true)
    }

    private fun buildGuide(view: View, activity: Activity, key: String, listener: (() -> Unit)?): MaterialTapTargetPrompt? {
        val builder = MaterialTapTargetPrompt.Builder(activity).also {
            it.setTarget(view)
            it.setBackgroundColourFromRes(R.color.new_evernote_green)
            it.setFocalColour(activity.getColor(R.color.yxcommon_day_ffffff))
            it.setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
            // The focal radius is the larger of a third of the view's measured width and 50 dp. A
            // 600 px view at density 2 gives max(200, 100) = 200.
            it.setFocalRadius(Math.max(view.measuredWidth / 3, CommonUtils.dpToPx(activity, 50f)).toFloat())
            it.setCaptureTouchEventOutsidePrompt(true)
            // Unknown keys get the empty string resource as their text.
            it.setPrimaryText(
                when (key) {
                    "guide_adjust_indent" -> R.string.guide_adjust_indent
                    "guide_switch_mode" -> R.string.guide_switch_mode
                    "guide_add_node" -> R.string.guide_add_node
                    else -> R.string.empty
                }
            )
            it.setAnimationInterpolator(FastOutSlowInInterpolator())
            it.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            it.setOnHidePromptListener(GuideDismissListener(listener, key))
        }
        return builder.create()
    }

    /**
     * Prefixes the key with the current account's userId, so "guide_add_node" for user 42 is
     * stored as "42_guide_add_node". Each account sees each guide once.
     */
    private fun guideKey(key: String): String {
        return "${Global.accountManager().account.userId}_$key"
    }

    /**
     * Ignores the start of hiding. On completion it runs the caller's listener first, then marks
     * the guide as seen and clears currentGuide.
     */
    class GuideDismissListener(private val listener: (() -> Unit)?, private val key: String) : MaterialTapTargetPrompt.OnHidePromptListener {
        override fun onHidePrompt(event: MotionEvent?, isSameView: Boolean) {
            // ignore
        }

        override fun onHidePromptComplete() {
            listener?.invoke()
            saveGuideShown(key)
            currentGuide = null
        }
    }

    /**
     * Defers building the prompt until a layout pass has given the view its measured size, which
     * the focal radius depends on.
     */
    class GuideLayoutListener(
        private val activity: Activity,
        private val view: View,
        isAdjusting: Boolean,
        private val key: String,
        private val listener: (() -> Unit)?) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first makes this one-shot, so later layout passes don't build more
            // prompts.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            currentGuide = buildGuide(view, activity, key, listener)
            currentGuide?.show()
        }
    }

    fun dismissGuide() {
        // Hides the tracked prompt, if any, and stops tracking it. This does not mark the guide as
        // seen.
        currentGuide?.dismiss(false)
        currentGuide = null
    }

    fun View.showGuide(activity: Activity?, key: String, listener: (() -> Unit)?) {
        if (activity == null || activity.isFinishing) return
        val account = Global.accountManager().account
        val accountType = account.info()
        if (!accountType.canShowGuide()) return
        // A guide already recorded for this account is never shown again.
        if (Prefs.getBooleanFromFile("prefer_mind_map_guide", guideKey(key), false)) return
        val isAdjustIndentGuide = key == "guide_adjust_indent"
        val isLandscape = ActivityTracker.isLandscape(activity)
        // The indent guide is never shown in landscape.
        if (isLandscape && isAdjustIndentGuide) return
        // Clears any prompt still showing so only the new one stays tracked.
        currentGuide?.dismiss(false)
        currentGuide = null

        // With the soft keyboard up the indent guide is shown at once; otherwise it waits for the next layout pass.
        if (isAdjustIndentGuide && activity is EvernoteFragmentActivity && activity.isSoftKeyboardVisible) {
            currentGuide = buildGuide(this, activity, key, listener)
            currentGuide?.show()
        } else {
            viewTreeObserver.addOnGlobalLayoutListener(
                GuideLayoutListener(
                    activity,
                    this,
                    isAdjustIndentGuide,
                    key,
                    listener
                )
            )
        }
    }
}
