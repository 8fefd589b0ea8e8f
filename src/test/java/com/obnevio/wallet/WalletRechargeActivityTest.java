/*
 * Tests WalletRechargeActivity as opened from the wallet's recharge button. The first test toggles
 * the agreement checkbox and checks that the purchase button is enabled, and the tips hidden, only
 * while the box is checked. The second serves only the deposit-amount list from a loopback
 * HttpServer, so any other request gets no usable answer. It checks that amount tiles still reach
 * the grid, with a value and price derived from the served products.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The wallet's recharge button opens the recharge screen, whose purchase button works only while the agreement is checked. */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void rechargeOpensFromTheWalletAndPurchaseNeedsTheAgreement() {
        AccountInfoPreferenceFragmentTest.signIn(4813);
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(mine);
        // The recharge button belongs to the wallet screen, so the wallet is built first from the
        // intent that start() left on mine.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        wallet.findViewById(R.id.wallet_recharge).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        // The click must start the recharge screen, which is then built from that intent.
        assertEquals(WalletRechargeActivity.class.getName(), next.getComponent().getClassName());
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class, next).setup().get();

        CheckBox agreement = recharge.findViewById(R.id.cb_agreement);
        View purchase = recharge.findViewById(R.id.purchase_btn);
        View tips = recharge.findViewById(R.id.agreement_tips);
        // Checking first and then unchecking runs both directions of the checkbox's effect on the
        // button and the tips.
        agreement.setChecked(true);
        assertTrue(purchase.isEnabled());
        assertEquals(View.GONE, tips.getVisibility());
        agreement.setChecked(false);
        // Once unchecked, the purchase button is disabled and the tips are shown.
        assertFalse(purchase.isEnabled());
        assertEquals(View.VISIBLE, tips.getVisibility());
    }

    @Test
    public void amountsShowWhileTheBalanceIsStillUnknown() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService connections = Executors.newCachedThreadPool();
        // A cached pool gives each incoming request its own handler thread.
        service.setExecutor(connections);
        // only the amounts are served: the balance fetch gets no answer it can use, so it stays unknown
        service.createContext("/third/wallet/balances/v1/deposites", exchange -> {
            // There are four products with values in hundredths. C-6 has no everCoinDisplay, while
            // the other three do.
            byte[] body = ("{\"balanceDeposites\":[{\"productCode\":\"C-6\",\"productValue\":600,\"unitPrice\":600},"
                    + "{\"productCode\":\"C-12\",\"everCoinDisplay\":\"12\",\"productValue\":1200,\"unitPrice\":1200},"
                    + "{\"productCode\":\"C-30\",\"everCoinDisplay\":\"30\",\"productValue\":3000,\"unitPrice\":3000},"
                    + "{\"productCode\":\"C-68\",\"everCoinDisplay\":\"68\",\"productValue\":6800,\"unitPrice\":6800}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        try {
            AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4977);
            // Set before the wallet and recharge screens are built, so their requests reach this
            // server.
            account.getSessionInfo().setServiceUrl("http://localhost:" + service.getAddress().getPort(), true);
            Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
            WalletActivity.start(mine);
            WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
            wallet.findViewById(R.id.wallet_recharge).performClick();
            WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class,
                    shadowOf(wallet).getNextStartedActivity()).setup().get();

            GridLayout amounts = recharge.findViewById(R.id.recharge_amount_list);
            // Idles the main looper every 20 ms until the grid gets its first children or 30
            // seconds pass.
            for (long end = System.currentTimeMillis() + 30000;
                    amounts.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Four products are served but six children are expected, so the grid's child count is
            // not one per product.
            assertEquals(6, amounts.getChildCount());
            TextView value = amounts.getChildAt(0).findViewById(R.id.product_value);
            // The first tile is C-6, which has no everCoinDisplay, yet it shows 6: productValue
            // 600 in hundredths. trim drops surrounding whitespace in the text.
            assertEquals("6", value.getText().toString().trim());
            // unitPrice 600 is shown as the currency sign followed by 6.
            assertEquals("\uffe56", ((TextView) amounts.getChildAt(0).findViewById(R.id.price)).getText().toString());
        } finally {
            service.stop(0);
            connections.shutdownNow();
        }
    }
}
