/*
 * Receives a created order from PaymentManager and starts the matching client payment for
 * WalletPaymentActivity, choosing the path from the order's payType. Orders of any other pay type
 * are left alone.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentResultCallback implements PaymentManager.ThirdPartyOrderCallback {

    final WalletPaymentActivity activity;

    PaymentResultCallback(WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderCreated(OrderWithPayInfo orderResult) {
        if (orderResult.order.payType == PayType.WXPAY_VOICE_NOTE) {
            // For WXPAY_VOICE_NOTE, the payInfo string is parsed by Gson into a PayInfo object
            // before payByWechat is called.
            PayInfo payInfo = new com.google.gson.Gson().fromJson(orderResult.payInfo, PayInfo.class);
            PaymentManager.getInstance().payByWechat(activity, payInfo);
        } else if (orderResult.order.payType == PayType.ALIPAY_VOICE_NOTE) {
            // For ALIPAY_VOICE_NOTE, payInfo must be a JSON object string. If it fails to parse,
            // the stack trace is printed and no payment starts.
            try {
                PaymentManager.getInstance().payByAlipay(activity, new JSONObject(orderResult.payInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOrderFailed() {

    }
}
