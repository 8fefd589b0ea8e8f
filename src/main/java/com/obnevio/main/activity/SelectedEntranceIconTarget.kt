/*
 * Glide target for the selected-state entrance icon: a loaded drawable becomes the tab's selected
 * icon, while a failed load is logged at info level when allowed and the tab falls back to its
 * fallback icon.
 */
package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.request.target.SimpleTarget
import logging.core.Logger

class SelectedEntranceIconTarget(private val activity: MainActivity) : SimpleTarget<Drawable>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "entranceIcon: selectedUrl loadFailed errorDrawable = $errorDrawable")
        }
        activity.mainTabView.showFallbackIcon()
    }

    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        activity.mainTabView.setSelectedEverhubNewIcon(resource)
    }
}
