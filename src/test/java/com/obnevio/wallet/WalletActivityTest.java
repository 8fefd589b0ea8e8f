/*
 * Opens WalletActivity the way another screen would, through WalletActivity.start, then checks its
 * layout, its order list and the hand-off to the history screen. After setup and one idle of the
 * main looper, the root has a height, and the order list's height must equal that height minus 108
 * dp. An Order built in the test is passed to showOrders. Clicking all records must then start
 * WalletOrderHistoryActivity carrying that same reply.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.evernote.util.CommonUtils;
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

import java.util.Collections;

/**
 * The wallet as the "mine" screen opens it: once first drawn, its order list takes the room under
 * the balance header; the first page of orders shows in it, and "All records" hands that page to
 * the order history screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void ordersFillTheRoomUnderTheBalanceAndAllRecordsOpensTheHistory() {
        AccountInfoPreferenceFragmentTest.signIn(4812);
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(mine);
        // start() only records the intent on the launching activity; Robolectric does not launch
        // it, so the test builds WalletActivity from that intent.
        Intent intent = shadowOf(mine).getNextStartedActivity();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        // The height checks come after this idle, so work the activity posts to the main looper
        // after its first layout has already run.
        shadowOf(Looper.getMainLooper()).idle();
        View root = wallet.findViewById(R.id.wallet_root);
        assertTrue(root.getHeight() > 0);

        RecyclerView list = wallet.findViewById(R.id.wallet_order_rv);
        // For example, if dpToPx turns 108 dp into 108 px, a 1920 px root leaves a list height of
        // 1812 px.
        assertEquals(root.getHeight() - CommonUtils.dpToPx(wallet, 108.0f), list.getLayoutParams().height);

        Order order = new Order();
        order.orderNumber = "D-7";
        order.orderType = OrderType.BALANCE_DEPOSIT;
        order.payType = PayType.ALIPAY_APP;
        order.status = OrderStatus.PAID;
        order.chargedPrice = 500;
        ListOrdersReply reply = new ListOrdersReply();
        reply.orders = Collections.singletonList(order);
        // showOrders is fed a reply directly, without any network request.
        wallet.showOrders(reply);
        assertEquals(1, list.getAdapter().getItemCount());

        wallet.findViewById(R.id.wallet_all_records).performClick();
        Intent history = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletOrderHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history intent carries a Bundle under BUNDLE_KEY holding the Parcelable reply.
        // Reading an order number back shows the page survived being put in the bundle.
        ListOrdersReply handed = history.getBundleExtra("BUNDLE_KEY").getParcelable("FIRST_PAGE_ORDER_DATA");
        assertEquals("D-7", handed.orders.get(0).orderNumber);
    }
}
