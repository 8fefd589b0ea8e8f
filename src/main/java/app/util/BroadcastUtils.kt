/*
 * Context helpers for dp conversion, orientation checks and app broadcasts. Every broadcast goes
 * through restrictToApp, which pins the intent to the app's package unless a package is already
 * set or the action is listed in broadcastActions. On Android O and later, receivers must also
 * hold the app event permission.
 */
@file:JvmName("BroadcastUtils")

package app.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

inline fun Context.dpToPx(dp: Int): Int {
    val density = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
    // 0.5 gives 5.
    return (dp * density + 0.5f).toInt()
}

val Context.isLandscape: Boolean
    get() {
        // Both properties read the current configuration, so an undefined orientation makes
        // isLandscape and isPortrait both false.
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

val Context.isPortrait: Boolean
    get() {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

// Actions that are broadcast without restricting the target package
private val broadcastActions: List<String> = listOf(
    "com.obnevio.voicenote.action.SAVE_NOTE_DONE",
    "com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL",
    "com.obnevio.voicenote.action.NOTE_UPLOADED",
    "com.obnevio.voicenote.action.LOGOUT_DONE.V2",
    "com.obnevio.voicenote.action.LOGOUT_DONE",
    "com.obnevio.voicenote.action.SYNC_DONE"
)

private fun restrictToApp(intent: Intent) {
    // A package the caller has already set is kept unchanged.
    if (intent.`package` != null) return

    val action = intent.action
    if (action != null && broadcastActions.contains(action)) return

    intent.`package` = "com.obnevio.voicenote"
}

fun Context.sendEvernoteBroadcast(intent: Intent) {
    restrictToApp(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendBroadcast(intent, "com.obnevio.voicenote.permission.APP_EVENT")
    } else {
        sendBroadcast(intent)
    }
}

fun Context.sendOrderedEvernoteBroadcast(intent: Intent) {
    restrictToApp(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendOrderedBroadcast(intent, "com.obnevio.voicenote.permission.APP_EVENT")
    } else {
        // A null permission lets any receiver get the ordered broadcast before Android O.
        sendOrderedBroadcast(intent, null)
    }
}
