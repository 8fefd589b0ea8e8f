/*
 * Loads the recharge options for WalletRechargeActivity. Both outcomes dismiss dialog 828. A
 * success parses the body into LoadBalanceDepositeDataReply, keeps it in depositeData and fills
 * the amount list from its balanceDeposites.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;

import com.google.gson.internal.Primitives;

import net.melsatia.TextResponseCallback;

class RechargeDataCallback extends TextResponseCallback {

    final WalletRechargeActivity activity;

    RechargeDataCallback(WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int status, String body) {
        // The dialog is removed on failure too, so it does not stay on screen after an error.
        activity.betterRemoveDialog(828);
    }

    @Override
    public void onSuccess(int status, String body) {
        activity.betterRemoveDialog(828);
        Object gson = new com.google.gson.Gson().fromJson(body, LoadBalanceDepositeDataReply.class);
        LoadBalanceDepositeDataReply reply = Primitives.wrap(LoadBalanceDepositeDataReply.class).cast(gson);
        activity.depositeData = reply;
        WalletRechargeActivity.populateAmounts(activity, reply.balanceDeposites);
    }
}
