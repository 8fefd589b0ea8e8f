package app.util.env

import android.content.Context
import app.util.isLandscape
import com.evernote.util.TabletDetector

/**
 * 在平板端生效，并且在横屏的情况下才生效
 * @param context Context
 * @return Boolean
 */
 fun isAvailable(context: Context): Boolean {
    // Both conditions must hold: a tablet or large screen, and landscape orientation at the moment
    // of the call.
    return isEnabled() && context.isLandscape
}

/**
 * 平板或大屏设备时返回true
 * @return Boolean
 */
fun isEnabled() = TabletDetector.isTablet2() || TabletDetector.isLargeScreen()
