/*
 * Shows the user's wallet order history as a paged, scrolling list. start() can pass the first
 * page of orders inside the intent. When it does, onCreate shows that page and moves the page
 * counter to 2, so the first request fetches the next page. loadOrders then asks for pages of 10
 * each time the last row becomes visible. The loading and noMoreOrders flags stop overlapping
 * requests and stop requests after the end of the list. hasShownOrders decides whether an empty
 * reply shows the empty state or just ends the list.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.CommonUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.PostRequestBuilder;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

    private RecyclerView recyclerView;
    private WalletItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ListOrdersReply orderData;
    private int page = 1;
    private boolean loading;
    private boolean noMoreOrders;
    private int itemOffset;
    private Group emptyGroup;
    private boolean hasShownOrders;
    private Group errorGroup;

    /**
     * Puts the reply in a Bundle that is itself stored under "BUNDLE_KEY"; onCreate must read it
     * back with the same two keys. It also records an analytics click event.
     */
    public static void start(Context context, ListOrdersReply reply) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FIRST_PAGE_ORDER_DATA", reply);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
        EventTracker2.trackEvent("wallet", "all_records", "click", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.order_history_rv);
        emptyGroup = findViewById(R.id.empty_state);
        errorGroup = findViewById(R.id.net_error_group);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WalletItemAdapter();
        recyclerView.setAdapter(adapter);
        itemOffset = CommonUtils.dpToPx(this, 6);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = itemOffset;
                outRect.bottom = itemOffset;
                // Gives every row a horizontal gap twice its vertical gap: 6dp top and bottom,
                // 12dp left and right.
                outRect.left = outRect.right = itemOffset * 2;
            }
        });
        adapter.setHeaderVisible(false);
        adapter.setFooterVisible(false);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE_KEY");
        if (bundle != null) {
            orderData = bundle.getParcelable("FIRST_PAGE_ORDER_DATA");
        }
        // Only a non-empty first page counts as shown. Setting page to 2 stops the next request
        // from fetching page 1 again; with no intent data, page stays 1.
        if (orderData != null && orderData.orders != null && orderData.orders.size() != 0) {
            adapter.addItems(orderData.orders, 1);
            adapter.notifyDataSetChanged();
            hasShownOrders = true;
            page = 2;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item becomes visible
                if (!noMoreOrders && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // May fire many times while the last row stays on screen; the guard in
                    // loadOrders drops calls while a request is in flight.
                    loadOrders();
                }
            }
        });
        // Requests the page after the one that came from the intent, or page 1 if none came.
        loadOrders();
    }

    /**
     * Sends one page request, numbered by the current page, and appends the rows in the callback.
     * The flags checked first make repeated scroll triggers harmless.
     */
    private void loadOrders() {
        if (loading || noMoreOrders) {
            return;
        }
        loading = true;
        // If the account lookup throws, the request still goes out with an empty token.
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        ListOrdersRequest req = new ListOrdersRequest();
        req.commonParams.pageNumber = page;
        // Pages are numbered from 1 and hold 10 orders, so page 3 covers orders 21 to 30.
        req.commonParams.pageSize = 10;
        PostRequestBuilder builder = HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(getAccount().info().getServiceUrl() + "/third/wallet/orders/v2/list")
                .setRawBody(true)
                .setContent(new Gson().toJson(req, ListOrdersRequest.class));
        builder.execute(new TextResponseCallback() {
            @Override
            public void onFailure(int code, String text) {
                // Clearing loading lets the next scroll try again. page is not advanced, so the
                // retry asks for the same page.
                loading = false;
                errorGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int code, String json) {
                loading = false;
                errorGroup.setVisibility(View.GONE);
                ListOrdersReply reply = new Gson().fromJson(json, ListOrdersReply.class);
                // A null or empty reply ends paging for good, because loadOrders returns early
                // from then on.
                noMoreOrders = reply.orders == null || reply.orders.isEmpty();
                // The empty state appears only when no order was ever shown; a later empty page
                // just ends the list quietly.
                if (noMoreOrders && !hasShownOrders) {
                    emptyGroup.setVisibility(View.VISIBLE);
                    return;
                }
                // A null list after orders were shown stops here. An empty list falls through,
                // inserts zero rows and still advances page.
                if (reply.orders == null) {
                    return;
                }
                hasShownOrders = true;
                // The count is taken before adding, so new rows are announced from the old end.
                // For example, 10 rows plus 10 new ones are reported as positions 10 to 19.
                int start = adapter.getItemCount();
                int rangeCount = reply.orders.size();
                adapter.addItems(reply.orders, 1);
                adapter.notifyItemRangeInserted(start, rangeCount);
                // page moves forward only after a successful reply, so it always names the next
                // page not yet loaded.
                page++;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_order_history;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
