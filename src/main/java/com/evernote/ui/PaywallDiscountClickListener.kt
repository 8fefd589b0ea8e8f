/*
 * When clicked, opens the paywall from the activity of an UpsellAction, passing that action's
 * account type, name and label.
 */
package com.evernote.ui

import android.text.TextUtils
import android.view.View
import com.evernote.account.ServiceLevel

internal class PaywallDiscountClickListener(
        private val action: ActionBase.Action) : View.OnClickListener {

    /**
     * Throws ClassCastException if the action is not an EvernotePreference.UpsellAction.
     */
    override fun onClick(v: View) {
        val mActivity = (action as EvernotePreference.UpsellAction).activity

        // Without an activity, the click does nothing.
        if (mActivity != null) {
            // The discount check runs only for actions labelled "OFFLINE", and it can change the
            // account type and name before the paywall opens.
            if ("OFFLINE" == action.label) {
                // 离线笔记本付费墙的折扣名称，非空时改用高级版
                val key = "paywall_discount_offline_notebook"
                TextUtils.isEmpty(key)
                val discountName = ""
                if (!TextUtils.isEmpty(discountName)) {
                    action.accountType = ServiceLevel.PREMIUM
                    action.name = discountName
                }
            }

            // The paywall receives the action's fields as they stand after any discount change,
            // since those changes are written into the action itself.
            mActivity.openPaywall(action.accountType, action.name, action.label)
        }
    }
}
