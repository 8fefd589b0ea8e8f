package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of an order status query: the account's auth token, the offer it came from, the
 * payment channel and the order number (null for the latest order).
 */
class PaymentQueryParam {
    @SerializedName("auth")
    String mAuth;
    @SerializedName("offer")
    String mOffer;
    @SerializedName("channel")
    int mChannel;
    @SerializedName("orderNumber")
    String mOrderNumber;
}
