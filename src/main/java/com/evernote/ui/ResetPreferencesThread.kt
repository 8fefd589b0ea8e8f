/*
 * Wipes the promo shared preferences and resets the promo-page message card state. It then reruns
 * the promo check for the current account with the last flag set to true, so the check runs
 * against the cleared state.
 */
package com.evernote.ui

import com.evernote.messages.MessageManager
import com.evernote.messages.MessageCard
import com.evernote.util.PromoUtil

class ResetPreferencesThread(private val listener: TestPreferenceClickListener)
    : Thread() {

    override fun run() {
        // clear promo page preferences
        PromoUtil.getPromoPrefs(listener.activity)
                .edit()
                .clear()
                .apply()

        // reset message manager
        MessageManager.getInstance().resetMessageState(MessageCard.CardKey.PROMO_PAGE)

        PromoUtil().checkPromos(listener.activity, listener.activity.account.info(), true)
    }
}
