package com.evernote.payment;

/** Names the payment flows share. */
public final class PaymentConstants {

    /** The Alipay client's package, which must be installed to pay with it. */
    public static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    private PaymentConstants() {
    }
}
