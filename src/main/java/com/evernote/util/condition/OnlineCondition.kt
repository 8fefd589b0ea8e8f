/*
 * This condition is satisfied whenever the device helper does not report the app context as
 * offline.
 */
package com.evernote.util.condition

import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper

object OnlineCondition : Condition {
    override fun isSatisfied(): Boolean {
        return !DeviceHelper.isOffline(Evernote.getAppContext())
    }
}
