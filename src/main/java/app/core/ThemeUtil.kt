/*
 * Turns the user's theme preferences into an AppCompat night mode and reports the current theme
 * name. Below Android 10 only the explicit dark-theme preference counts; from Android 10 on, the
 * follow-system preference takes precedence and, when set, the name comes from the context's
 * current night mode. isDarkTheme just compares that name with "dark".
 */
package app.core

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import app.util.isNightModeEnabled
import com.evernote.Evernote
import com.evernote.AppPrefs as Pref

/**
 * 设置主题的工具
 */
object ThemeUtil {

    /**
     * 根据用户配置深色模式来配置主题
     */
    private fun applyDarkThemePref() {

        val useDarkTheme = Pref.useDarkTheme.value
        if (useDarkTheme) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

    }

    /**
     * 设置应用主题模式
     */
    @JvmStatic
    fun applyThemeMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            applyDarkThemePref()
        } else {
            val isFollowSystem = Pref.useFollowSystem.value
            if (isFollowSystem) {
                // The dark-theme preference is ignored while following the system, both here and
                // in themeName.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            } else {
                applyDarkThemePref()
            }
        }
    }

    /**
     * Maps the dark-theme preference to "dark" or "light"; shared by both non-system branches of
     * themeName.
     */
    private val darkThemeName: String
        get() = if (Pref.useDarkTheme.value) {
            "dark"
        } else {
            "light"
        }

    /**
     * 获取当前的主题名称
     */
    @JvmStatic
    val themeName: String
        get() {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                darkThemeName
            } else {
                if (Pref.useFollowSystem.value) {
                    if (Evernote.getAppContext().isNightModeEnabled()) {
                        "dark"
                    } else {
                        "light"
                    }
                } else {
                    darkThemeName
                }
            }
        }

    /**
     * 判断当前主题是否为深色
     */
    @JvmStatic
    fun isDarkTheme(): Boolean = themeName == "dark"
}
