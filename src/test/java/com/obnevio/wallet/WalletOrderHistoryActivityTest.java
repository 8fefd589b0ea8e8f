/*
 * Tests WalletOrderHistoryActivity started through its start method with a first page of orders.
 * The first test lays the RecyclerView out at 1080 by 1920 px so rows exist, then reads each row's
 * number, price and status text. The second test serves pages from a loopback HttpServer, which
 * reads the page number from the posted ListOrdersRequest JSON and answers with page one, page two
 * or an empty page. It then checks that the list grows from the two handed-in orders to three. The
 * order helper fills only the fields the rows display.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.google.gson.Gson;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The order history screen, opened with its first page as the wallet opens it: one row per order. */
@RunWith(RobolectricTestRunner.class)
public class WalletOrderHistoryActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * Prices are in hundredths: 1250 is displayed as 12.50 and 300 as 3.00.
     */
    private static Order order(String number, OrderType type, PayType payType, OrderStatus status, int price) {
        Order order = new Order();
        order.orderNumber = number;
        order.orderType = type;
        order.payType = payType;
        order.status = status;
        order.chargedPrice = price;
        return order;
    }

    @Test
    public void firstPageShowsEachOrderWithItsPriceAndStatus() {
        AccountInfoPreferenceFragmentTest.signIn(4811);
        ListOrdersReply reply = new ListOrdersReply();
        reply.orders = Arrays.asList(
                order("D-1", OrderType.BALANCE_DEPOSIT, PayType.ALIPAY_APP, OrderStatus.PAID, 1250),
                order("P-2", OrderType.PURCHASE_PRODUCT, PayType.WXPAY_APP, OrderStatus.FAILED, 300));
        Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
        WalletOrderHistoryActivity.start(wallet, reply);
        // The intent started by start() carries the reply; the activity is built from it below.
        Intent next = shadowOf(wallet).getNextStartedActivity();

        WalletOrderHistoryActivity activity = Robolectric.buildActivity(WalletOrderHistoryActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_history_rv);
        // Without an explicit measure and layout, the layout manager creates no row views, and
        // findViewByPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        View deposit = list.getLayoutManager().findViewByPosition(0);
        assertEquals("D-1", ((TextView) deposit.findViewById(R.id.wallet_order_number)).getText().toString());
        // The deposit row traces 1250 to "+ 12.50" followed by the coin unit string.
        assertEquals("+ 12.50" + activity.getString(R.string.ever_coin),
                ((TextView) deposit.findViewById(R.id.wallet_order_price)).getText().toString());
        View purchase = list.getLayoutManager().findViewByPosition(1);
        // The purchase row traces 300 to 3.00, with the currency sign in front and no plus sign or
        // coin unit, so the format depends on the order type.
        assertEquals("\uffe53.00", ((TextView) purchase.findViewById(R.id.wallet_order_price)).getText().toString());
        // The FAILED status is shown as R.string.order_failed.
        assertEquals(activity.getString(R.string.order_failed),
                ((TextView) purchase.findViewById(R.id.wallet_order_status)).getText().toString());
    }

    @Test
    public void theFirstPageHandedInIsFollowedByTheSecondNotByItselfAgain() throws Exception {
        ListOrdersReply first = new ListOrdersReply();
        first.orders = Arrays.asList(
                order("D-1", OrderType.BALANCE_DEPOSIT, PayType.ALIPAY_APP, OrderStatus.PAID, 1250),
                order("P-2", OrderType.PURCHASE_PRODUCT, PayType.WXPAY_APP, OrderStatus.FAILED, 300));
        ListOrdersReply second = new ListOrdersReply();
        second.orders = Collections.singletonList(order("D-3", OrderType.BALANCE_DEPOSIT, PayType.ALIPAY_APP, OrderStatus.PAID, 800));
        ListOrdersReply none = new ListOrdersReply();
        // Any page after the second gets an empty list, so further loading adds nothing.
        none.orders = Collections.emptyList();
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives concurrent requests a thread each, so one slow request does not hold
        // back the next.
        ExecutorService connections = Executors.newCachedThreadPool();
        service.setExecutor(connections);
        service.createContext("/third/wallet/orders/v2/list", exchange -> {
            // The JSON request body is parsed into ListOrdersRequest, and its page number picks
            // the reply.
            ListOrdersRequest asked = new Gson().fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), ListOrdersRequest.class);
            int page = asked.commonParams.pageNumber;
            // Page 1 maps to first, page 2 to second and anything else to none. If the activity
            // asked for page 1 again, the list would reach four rows, and row 2 would read D-1.
            byte[] body = new Gson().toJson(page == 1 ? first : page == 2 ? second : none).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        try {
            AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4978);
            // Set before the activity is built, so its page requests reach this server.
            account.getSessionInfo().setServiceUrl("http://localhost:" + service.getAddress().getPort(), true);
            Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
            WalletOrderHistoryActivity.start(wallet, first);
            WalletOrderHistoryActivity activity = Robolectric.buildActivity(WalletOrderHistoryActivity.class,
                    shadowOf(wallet).getNextStartedActivity()).setup().get();
            RecyclerView list = activity.findViewById(R.id.order_history_rv);
            // Waits while the count is still the two handed-in orders, until another page is
            // appended or 30 seconds pass.
            for (long end = System.currentTimeMillis() + 30000;
                    list.getAdapter().getItemCount() == 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Three rows means the two handed-in orders plus D-3 from page 2.
            assertEquals(3, list.getAdapter().getItemCount());
            View third = list.getLayoutManager().findViewByPosition(2);
            assertEquals("D-3", ((TextView) third.findViewById(R.id.wallet_order_number)).getText().toString());
        } finally {
            service.stop(0);
            connections.shutdownNow();
        }
    }
}
