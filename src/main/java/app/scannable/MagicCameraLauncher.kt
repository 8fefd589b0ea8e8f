/*
 * Opens a fixed activity of another installed app through LauncherApps, or does nothing, depending
 * on the mode it was built with. The two shared instances serve as ready-made button actions for a
 * confirm dialog, so callers pass a Runnable instead of choosing the mode themselves.
 */
package app.scannable

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.UserManager
import com.evernote.Evernote

// mode 0：在扫描应用中打开首页；mode 1：无操作
class MagicCameraLauncher(@JvmField val mode: Int) : Runnable {

    companion object {
        @JvmField
        val launchInstance = MagicCameraLauncher(0)

        @JvmField
        val noopInstance = MagicCameraLauncher(1)
    }

    override fun run() {
        when (mode) {
            0 -> {
                // profiles[0] is the first profile UserManager reports. An
                // IndexOutOfBoundsException on an empty list, like any other launch failure, lands
                // in the catch below and is only printed.
                try {
                    val context = Evernote.getAppContext()
                    val launcherApps =
                        context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                    val userManager =
                        context.getSystemService(Context.USER_SERVICE) as UserManager
                    val profiles = userManager.userProfiles
                    val component =
                        ComponentName(
                            "com.obnevio.scannable",
                            "com.evernote.android.multishotcamera.magic.MagicHomeActivity"
                        )
                    launcherApps.startMainActivity(component, profiles[0], null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            1 -> Unit
            else -> throw NullPointerException()
        }
    }
}
