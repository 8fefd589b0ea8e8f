package com.evernote.android.permissions

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The explanation shown over an activity's content while the system permission dialog is up: a
 * text on a dark band at the top, found again by its tag to be removed.
 */
internal object ExplainLayerViews {

    private const val TAG = "permission_explain_layer"

    fun createView(activity: Activity, text: String): View? {
        if (text.isBlank() || activity.isFinishing) return null
        removeView(activity)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        return TextView(activity).apply {
            tag = TAG
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.argb(0xE0, 0x20, 0x20, 0x20))
            setPadding(padding, padding, padding, padding)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP
            )
        }
    }

    fun removeView(activity: Activity) {
        val container = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        container.findViewWithTag<View>(TAG)?.let { container.removeView(it) }
    }
}
