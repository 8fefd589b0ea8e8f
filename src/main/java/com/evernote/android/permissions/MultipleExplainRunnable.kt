/*
 * Builds the explanatory text for a list of permissions, shows it as an overlay view inside the
 * given container and registers an observer that removes that overlay later. Each permission
 * contributes a description line. With more than one permission, a title line comes before each
 * description and a blank line separates the entries.
 */
package com.evernote.android.permissions

import android.app.Activity
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.evernote.android.permission.Permission
import com.obnevio.voicenote.R
import kotlin.jvm.internal.Ref

internal class MultipleExplainRunnable(val container: FrameLayout, val activity: Activity, val permissions: List<Permission>) : Runnable {
    override fun run() {
        // Failures while building or adding the view are swallowed, leaving no overlay.
        runCatching {
            val text = StringBuilder()
            // With a single permission no title line is added.
            val multi = permissions.size > 1
            permissions.forEachIndexed { i, permission ->
                if (multi) {
                    // Title string chosen by the permission's ordinal
                    val title = when (permission.ordinal) {
                        0 -> R.string.permission_explain_calendar_name
                        1 -> R.string.permission_explain_camera_name
                        2 -> R.string.permission_explain_contacts_name
                        3 -> R.string.permission_explain_location_name
                        4 -> R.string.permission_explain_video_name
                        // Ordinals 5 to 7 and any above 8 fall back to the generic title.
                        8 -> R.string.permission_explain_storage_name
                        else -> R.string.permission_explain_title
                    }
                    text.append(activity.getString(title)).append("\n")
                }
                // Description string chosen by the permission's ordinal
                val description = when (permission.ordinal) {
                    0 -> R.string.permission_explain_calendar
                    1 -> R.string.permission_explain_camera
                    2 -> R.string.permission_explain_contacts
                    3 -> R.string.permission_explain_location
                    4 -> R.string.permission_explain_video
                    // Other ordinals use the generic description.
                    8 -> R.string.permission_explain_storage
                    else -> R.string.permission_explain
                }
                text.append(activity.getString(description)).append("\n")
                // Example: two permissions give title, description, blank line, title,
                // description, each line ending in a newline, with no blank line after the last
                // entry.
                if (i < permissions.size - 1) {
                    text.append("\n")
                }
            }
            val view = ExplainLayerViews.createView(activity, text.toString())
            // A null view adds nothing and registers no observer.
            if (view != null) {
                container.addView(view)
                (activity as? ComponentActivity)?.run {
                    val justCreated = Ref.BooleanRef()
                    // Starts false; only an ON_CREATE delivered to the observer sets it, which
                    // spares the overlay on the next resume.
                    justCreated.element = false
                    this.lifecycle.addObserver(
                        MultipleExplainLifecycleObserver(
                            this@MultipleExplainRunnable.activity,
                            justCreated,
                            this@MultipleExplainRunnable
                        )
                    )
                }
            }
        }
    }
}
