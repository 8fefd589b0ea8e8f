package com.obnevio.voicenote.wxapi;

/**
 * Which screen the WeChat payment now under way was started from. The wallet screens mark theirs
 * when they open, so the payment result is told apart from a purchase made elsewhere.
 */
public final class PayActionManager {
    private static final PayActionManager INSTANCE = new PayActionManager();

    private volatile boolean walletPayment;

    private PayActionManager() {
    }

    public static PayActionManager getInstance() {
        return INSTANCE;
    }

    /** The next WeChat payment belongs to the wallet (a recharge or a wallet purchase). */
    public void useWallet() {
        walletPayment = true;
    }
}
