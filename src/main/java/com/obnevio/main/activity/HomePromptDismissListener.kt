/*
 * Dismissing the home promotion prompt hides its floating container and writes two default prefs
 * under the activity's keys. One is a disabled flag. The other is the dismissal time rounded down
 * to UTC midnight, e.g. 90,000,000 ms becomes 86,400,000.
 */
package com.obnevio.main.activity

import android.view.View
import com.evernote.Prefs

internal class HomePromptDismissListener(
    private val activity: MainActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.promotionFloatingViewContainer.visibility = View.GONE
        // 记录提示消失时间
        Prefs.getDefaultPrefs().edit().putLong(
            activity.promotionFloatingTimeKey,
            System.currentTimeMillis()
                    - System.currentTimeMillis() % (24 * 3600 * 1000)
        ).apply()
        Prefs.getDefaultPrefs().edit().putBoolean(activity.promotionFloatingEnableKey, false).apply()
    }
}
