/*
 * Adapts an HTTP text response for ThirdPartyOrderCallback. A failure with any status becomes
 * onOrderFailed, and a success body is parsed with Gson as OrderWithPayInfo and passed to
 * onOrderCreated.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;

import net.melsatia.TextResponseCallback;

class OrderWithPayInfoCallback extends TextResponseCallback {
    final PaymentManager.ThirdPartyOrderCallback callback;

    OrderWithPayInfoCallback(PaymentManager.ThirdPartyOrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(int status, String errorMessage) {
        callback.onOrderFailed();
    }

    @Override
    public void onSuccess(int status, String response) {
        // An empty body parses to null, and that null is passed on to onOrderCreated as is.
        Object result = new Gson().fromJson(response, OrderWithPayInfo.class);
        OrderWithPayInfo orderWithPayInfo = Primitives.wrap(OrderWithPayInfo.class).cast(result);
        callback.onOrderCreated(orderWithPayInfo);
    }
}
