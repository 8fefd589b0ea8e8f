/*
 * Declares a callback through which an implementer is handed the LandingActivity it should use.
 */
package com.evernote.ui.landing

interface LandingActivityListener {
    fun setLandingActivity(activity: LandingActivity)
}
