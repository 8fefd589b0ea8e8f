package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The order history screen, opened with its first page as the wallet opens it: one row per order. */
@RunWith(RobolectricTestRunner.class)
public class WalletOrderHistoryActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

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
        Intent next = shadowOf(wallet).getNextStartedActivity();

        WalletOrderHistoryActivity activity = Robolectric.buildActivity(WalletOrderHistoryActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_history_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        View deposit = list.getLayoutManager().findViewByPosition(0);
        assertEquals("D-1", ((TextView) deposit.findViewById(R.id.wallet_order_number)).getText().toString());
        assertEquals("+ 12.50" + activity.getString(R.string.ever_coin),
                ((TextView) deposit.findViewById(R.id.wallet_order_price)).getText().toString());
        View purchase = list.getLayoutManager().findViewByPosition(1);
        assertEquals("\uffe53.00", ((TextView) purchase.findViewById(R.id.wallet_order_price)).getText().toString());
        assertEquals(activity.getString(R.string.order_failed),
                ((TextView) purchase.findViewById(R.id.wallet_order_status)).getText().toString());
    }
}
