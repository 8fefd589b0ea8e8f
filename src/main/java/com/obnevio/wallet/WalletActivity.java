/*
 * onCreate shows the balance WalletManager already has, wires the recharge and all-records
 * buttons, and sets up the order list with its header and footer rows off. It also registers for
 * balance changes and attaches a pre-draw listener to the root. onResume asks WalletManager for a
 * fresh balance each time the screen comes back. loadWalletData relies on contentHeight having
 * been measured first; it then posts a page request whose answer reaches showOrders. firstPage is
 * what the all-records button passes on, so a tap before the reply arrives passes null.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;

/**
 * The wallet opened from the "mine" screen: the account's coin balance, kept current while the
 * screen is open, the way to recharge it, and the latest orders (loaded once the screen is first
 * drawn, under loading dialog 828), with the way to all of them.
 */
public class WalletActivity extends EvernoteFragmentActivity implements WalletManager.BalanceListener {

    /** The screen's root; its first pre-draw gives the room that the order list takes. */
    View rootView;

    /** The root's height less the balance header: the order list's height. */
    int contentHeight;

    private final WalletItemAdapter adapter = new WalletItemAdapter();
    private RecyclerView orderList;
    private ListOrdersReply firstPage;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, WalletActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.wallet_root);
        // Shows a balance at once, so the header isn't empty while a fresh one is fetched.
        showBalance(WalletManager.getInstance().getTotalBalanceText());
        findViewById(R.id.wallet_recharge).setOnClickListener(
                v -> startActivity(WalletRechargeActivity.createIntent(this, null, false)));
        findViewById(R.id.wallet_all_records).setOnClickListener(
                v -> WalletOrderHistoryActivity.start(this, firstPage));
        orderList = findViewById(R.id.wallet_order_rv);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        // With the header and footer off, adapter positions equal order indexes.
        adapter.setHeaderVisible(false);
        adapter.setFooterVisible(false);
        orderList.setAdapter(adapter);
        // Paired with the removal in onDestroy, so WalletManager stops calling this screen once it
        // is gone.
        WalletManager.getInstance().addBalanceListener(this);
        rootView.getViewTreeObserver().addOnPreDrawListener(new WalletPreDrawListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after the recharge screen closes, so the
        // balance is asked for again.
        WalletManager.getInstance().fetchBalance();
    }

    /** Sizes the order list to the room measured, and asks for the first page of orders. */
    void loadWalletData() {
        ViewGroup.LayoutParams params = orderList.getLayoutParams();
        // Fixes the list's height to the measured room. For example, a 2000 px root with a 400 px
        // balance header gives 1600 px.
        params.height = contentHeight;
        orderList.setLayoutParams(params);
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            // If the account lookup throws, the error is logged and the request still goes out
            // with the token left at its default.
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        ListOrdersRequest req = new ListOrdersRequest();
        // Asks for page 1 with a page size of 10, so the first ten orders.
        req.commonParams.pageNumber = 1;
        req.commonParams.pageSize = 10;
        HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(getAccount().info().getServiceUrl() + "/third/wallet/orders/v2/list")
                .setRawBody(true)
                .setContent(new Gson().toJson(req, ListOrdersRequest.class))
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int code, String text) {
                        // Both outcomes remove loading dialog 828; a failure leaves the list
                        // empty.
                        betterRemoveDialog(828);
                    }

                    @Override
                    public void onSuccess(int code, String json) {
                        betterRemoveDialog(828);
                        showOrders(new Gson().fromJson(json, ListOrdersReply.class));
                    }
                });
    }

    void showOrders(ListOrdersReply reply) {
        // The reply is stored even when it is null, so all-records then receives null too.
        firstPage = reply;
        if (reply != null && reply.orders != null) {
            // Type 1 is neither the header type (0) nor the footer type (2), so each order becomes
            // an OrderHolder row.
            adapter.addItems(reply.orders, 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBalanceChanged(String nonItunesBalance, String unit) {
        // A null balance is ignored, so the last one shown stays.
        if (nonItunesBalance != null) {
            showBalance(nonItunesBalance);
        }
    }

    /**
     * A null balance reads as "0". The text joins the amount and the coin's name through the
     * wallet_balance_value format.
     */
    private void showBalance(String balance) {
        ((TextView) findViewById(R.id.wallet_balance)).setText(getString(R.string.wallet_balance_value,
                balance != null ? balance : "0", getString(R.string.ever_coin)));
    }

    @Override
    protected void onDestroy() {
        WalletManager.getInstance().removeBalanceListener(this);
        super.onDestroy();
    }
}
