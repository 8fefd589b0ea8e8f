/*
 * Holds WalletActivity as its WalletItemAdapter.Listener and declares no methods of its own.
 */
package com.obnevio.wallet;

class WalletItemListener implements WalletItemAdapter.Listener {
    final WalletActivity activity;

    WalletItemListener(WalletActivity activity) {
        this.activity = activity;
    }
}
