/*
 * Keeps an explanation overlay on screen through the first resume this observer receives, then
 * removes it on the next resume and unregisters. The flag shared with the runnable links a
 * received ON_CREATE to the resume that follows it.
 */
package com.evernote.android.permissions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

internal class MultipleExplainLifecycleObserver(
    private val activity: Activity,
    private val justCreated: Ref.BooleanRef,
    private val owner: MultipleExplainRunnable
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Any exception unregisters the observer, so a failing overlay removal does not repeat on
        // later events.
        runCatching {
            if (event == Lifecycle.Event.ON_CREATE) {
                justCreated.element = true
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                // A resume with no ON_CREATE before it counts as a return to the activity, so the
                // overlay goes away.
                if (!justCreated.element) {
                    ExplainLayerViews.removeView(owner.activity)
                    (activity as ComponentActivity).lifecycle.removeObserver(this)
                }
                // Reset so that the next resume removes the overlay.
                justCreated.element = false
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                (activity as ComponentActivity).lifecycle.removeObserver(this)
            }
        }.onFailure {
            (activity as ComponentActivity).lifecycle.removeObserver(this)
        }
    }
}
