/*
 * When the recharge order is created, passes its orderNumber to
 * WalletRechargeActivity.startPayment; onOrderFailed leaves the activity untouched.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;

class RechargeOrderCallback implements PaymentManager.OrderCallback {

    final WalletRechargeActivity activity;

    RechargeOrderCallback(WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderResult(OrderResult result) {
        activity.startPayment(result.order.orderNumber);
    }

    @Override
    public void onOrderFailed() {

    }
}
