/*
 * Lists the payment methods an order can carry, each with an explicit integer code.
 */
package com.obnevio.wallet;

public enum PayType {
    /**
     * 支付宝网页支付
     */
    ALIPAY_WEB(0),

    /**
     * 支付宝手机app支付
     */
    ALIPAY_APP(1),

    /**
     * 支付宝H5支付
     */
    ALIPAY_H5(2),

    /**
     * 微信网页支付
     */
    WXPAY_WEB(3),

    /**
     * 微信手机APP支付
     */
    WXPAY_APP(4),

    /**
     * 微信H5支付
     */
    WXPAY_H5(5),

    WXPAY_OFF(6),

    /**
     * 余额支付（非iTunes）
     */
    BALANCE_NON_ITUNES(7),

    /**
     * 余额支付（iTunes）
     */
    BALANCE_ITUNES(8),

    /**
     * 支付宝支付
     */
    ALIPAY(9),

    /**
     * 微信支付
     */
    WXPAY(10),

    /**
     * iTunes支付
     */
    ITUNES_PAY(11),

    /**
     * VoiceNote微信支付
     */
    WXPAY_VOICE_NOTE(12),

    /**
     * VoiceNote支付宝支付
     */
    ALIPAY_VOICE_NOTE(13);

    /**
     * Codes run 0 through 13 in declaration order. payType() returns this stored value rather than
     * ordinal(), so reordering the constants leaves each code unchanged.
     */
    private final int payType;

    PayType(int type) {
        payType = type;
    }

    public int payType() {
        return payType;
    }
}
