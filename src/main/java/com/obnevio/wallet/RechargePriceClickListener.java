/*
 * Selects one recharge price on WalletRechargeActivity, with one listener per position, and
 * records which price was chosen.
 */
package com.obnevio.wallet;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class RechargePriceClickListener implements View.OnClickListener {
    final WalletRechargeActivity activity;
    final int position;

    RechargePriceClickListener(WalletRechargeActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A tap on the price that is already selected returns before any change or event.
        if (activity.selectedIndex == position) {
            // 选择了一样的，不做操作
            return;
        }

        // The old index is read from selectedIndex for the deselect call, so selectedIndex is
        // updated only after both setItemSelected calls.
        activity.setItemSelected(true, position);
        // 去掉原先的选择
        activity.setItemSelected(false, activity.selectedIndex);
        activity.selectedIndex = position;
        // Position is reported 1-based, so position 0 is sent as "1".
        EventTracker2.trackEvent("recharge", "price", String.valueOf(position + 1), null);
    }
}
