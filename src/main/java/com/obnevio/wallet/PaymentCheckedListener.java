/*
 * Ties the agreement checkbox of WalletPaymentActivity to the purchase button. Checking it hides
 * agreementTips and enables purchaseButton; unchecking shows the tips and disables the button.
 */
package com.obnevio.wallet;

import android.view.View;
import android.widget.CompoundButton;

class PaymentCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final WalletPaymentActivity activity;

    PaymentCheckedListener(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            activity.agreementTips.setVisibility(View.GONE);
            activity.purchaseButton.setEnabled(true);
        } else {
            activity.agreementTips.setVisibility(View.VISIBLE);
            activity.purchaseButton.setEnabled(false);
        }
    }
}
