/*
 * Checkout screen that buys one product, paid from the wallet balance or through one of two
 * third-party payment options. onCreate reads the product from the intent and creates an order
 * through PaymentManager behind progress dialog 1. It also registers for balance updates and
 * requests a promotion banner. When the order arrives, hasEnoughBalance compares the non-iTunes
 * balance in cents with the charged price, and that result decides what the purchase button says
 * and does. A balance payment may pass through passcode verification first, with the result coming
 * back to onActivityResult. PaymentManager reports the outcome through the PaymentCallback
 * methods. onDestroy unregisters both listeners and refreshes the balance.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import app.http.HttpManager;
import app.http.request.PostRequestBuilder;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.PayActionManager;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PaymentManager.PaymentCallback, WalletManager.BalanceListener {

    private CheckBox agreementCheckBox;
    private RadioButton balanceRadio;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    private TextView originalPriceView;
    private TextView originalPriceCurrencyView;
    private TextView realPriceView;
    private TextView productNameView;
    private TextView balanceView;
    private Order order;
    /**
     * True only when the non-iTunes balance in cents is at least the charged price. A balance
     * exactly equal to the price counts as sufficient.
     */
    private boolean hasEnoughBalance;
    /**
     * Counts order-state queries run from onPayPending. Only this class increments it and nothing
     * here resets it, so the limit of 10 covers the whole life of the activity.
     */
    private int retryCount;
    TextView agreementTips;
    TextView purchaseButton;
    private String productCode;
    private String productName;
    /**
     * start() does not put "feature_type" or "feature_data" into the intent, so these are null
     * when the screen opens through it.
     */
    private String featureType;
    private String featureData;

    public static void start(Context context, String productCode, String prodName) {
        Intent intent = new Intent(context, WalletPaymentActivity.class);
        intent.putExtra("production_code", productCode);
        intent.putExtra("production_name", prodName);
        context.startActivity(intent);
    }

    /**
     * Changes only the button label, never its enabled state; onClick also checks hasEnoughBalance
     * to choose the action.
     */
    private void refreshPurchaseButton() {
        if (hasEnoughBalance) {
            purchaseButton.setText(R.string.pay_by_balance);
        } else {
            purchaseButton.setText(R.string.insufficient_fund);
        }
    }

    @Override
    public void onBalanceChanged(String spendable, String nonConsumable) {
        balanceView.setText(spendable.concat(getString(R.string.ever_coin)));
        // The order is checked first, so a balance update that arrives before the order reply
        // leaves the balance marked insufficient until the reply recomputes it.
        if (order != null && WalletManager.InstanceHolder.INSTANCE.getBalanceInfo().nonITunesBalanceInCents >= order.chargedPrice) {
            hasEnoughBalance = true;
        } else {
            hasEnoughBalance = false;
        }
        refreshPurchaseButton();
        // The button is enabled whether or not the balance is enough, because an insufficient
        // balance makes the click open the recharge screen.
        purchaseButton.setEnabled(true);
    }

    @Override
    public void onPayError(String errorNum) {
        // -1 means no toast hint was found for the error code.
        int hintResId = -1;
        boolean hasHint;
        // Code "1005" maps to the alipay-not-installed hint and code "1001" to the
        // wechat-not-installed hint. Any other code, null included, opens the failure dialog.
        if (TextUtils.equals(errorNum, "1005")) {
            hintResId = R.string.yx_payment_alipay_not_installed;
        } else if (TextUtils.equals(errorNum, "1001")) {
            hintResId = R.string.yx_payment_wechat_not_installed;
        }
        hasHint = hintResId != -1;
        if (hasHint) {
            ToastUtils.showToast(hintResId);
            return;
        }
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        builder.setMessage(R.string.wallet_pay_failed_content);
        builder.setPositiveButton(R.string.wallet_pay_failed_contact_service, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The positive button opens the customer service chat page in a WebActivity.
                startActivity(WebActivity.createPlainIntent(WalletPaymentActivity.this, Uri.parse("https://obnevio.udesk.cn/im_client/")));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPayPending() {
        // Poll the order state once per second, at most 10 times
        if (retryCount >= 10) {
            return;
        }
        // Each pending report schedules a single query after 1000 ms. retryCount grows when the
        // query runs, not when it is scheduled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PaymentManager.getInstance().queryCurrentOrder();
                retryCount++;
            }
        }, 1000);
    }

    @Override
    public void onPaySuccess(Order order) {
        // Sends the purchase-success action as a local broadcast, closes the screen, refreshes the
        // remaining transcription time and shows a success toast.
        Intent intent = new Intent("com.obnevio.voicenote.action.BUY_TIMES_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        WalletManager.InstanceHolder.INSTANCE.fetchTranscriptionAvailableTime(null);
        ToastUtils.makeToast(R.string.pay_success, 1).show();
    }


    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the passcode screen started in onClick. A RESULT_OK there completes
        // the balance payment. Request code 2, the recharge screen, gets no handling here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            PaymentManager.getInstance().payByBalance(order.orderNumber);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Choosing balance puts back the label based on hasEnoughBalance. Either third-party
        // option shows the confirm-purchase label instead.
        if (isChecked && buttonView == balanceRadio) {
            refreshPurchaseButton();
            EventTracker2.trackEvent("payment", "method", "balance", null);
        } else if (isChecked && (buttonView == wechatRadio || buttonView == alipayRadio)) {
            purchaseButton.setText(R.string.confirm_purchase);
            EventTracker2.trackEvent("payment", "method", buttonView == wechatRadio ? "wechat" : "alipay", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.purchase_btn:
                // The listener is set on each click so the payment callbacks reach this activity;
                // onDestroy clears it.
                PaymentManager.getInstance().setListener(this);
                if (balanceRadio.isChecked()) {
                    // Disabled for 3 seconds to absorb repeated taps; onResume also re-enables it
                    // after returning from another screen.
                    purchaseButton.setEnabled(false);
                    purchaseButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            purchaseButton.setEnabled(true);
                        }
                    }, 3000);
                    if (hasEnoughBalance) {
                        // The passcode setting can be null, and null is treated the same as off,
                        // so payment goes straight through.
                        if (WalletManager.InstanceHolder.INSTANCE.getEnableTradePasscode() != null &&
                                WalletManager.InstanceHolder.INSTANCE.getEnableTradePasscode()) {
                            WalletPasswordVerificationActivity.start(this, 1, order.orderNumber);
                        } else {
                            PaymentManager.getInstance().payByBalance(order.orderNumber);
                        }
                    } else {
                        WalletRechargeActivity.startForResult(this, 2);
                    }
                } else {
                    String orderNumber = order.orderNumber;
                    // Any non-balance choice falls to the second option unless the wechat radio is
                    // checked.
                    int payType = (wechatRadio.isChecked() ? PayType.WXPAY_VOICE_NOTE : PayType.ALIPAY_VOICE_NOTE).payType();
                    PaymentManager.getInstance().createThirdPartyOrder(orderNumber, payType, new PaymentResultCallback(this));
                }
                EventTracker2.trackEvent("payment", "confirm", "click", null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productName = getIntent().getStringExtra("production_name");
        productCode = getIntent().getStringExtra("production_code");
        featureType = getIntent().getStringExtra("feature_type");

        featureData = getIntent().getStringExtra("feature_data");
        productNameView = findViewById(R.id.product_name);
        // The product name is shown inside corner brackets, for example 「Name」.
        productNameView.setText(new StringBuilder("「")
                .append(productName)
                .append("」").toString());
        balanceView = findViewById(R.id.balance);
        // The balance is shown right away only when both its text and its info are cached;
        // otherwise onBalanceChanged fills it in later.
        if (WalletManager.InstanceHolder.INSTANCE.getNonITunesBalanceText() != null &&
                WalletManager.InstanceHolder.INSTANCE.getBalanceInfo() != null) {
            balanceView.setText(WalletManager.InstanceHolder.INSTANCE.getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
        }
        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);
        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);
        agreementCheckBox.setOnCheckedChangeListener(new PaymentCheckedListener(this));
        String linkText = getString(R.string.wallet_terms_of_service);
        String tips = getString(R.string.agreement_tips);
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // The agreement text must contain the terms text; the colour and click spans both cover
        // exactly that substring.
        int hintStart = tips.indexOf(linkText);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), hintStart, hintStart + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A LinkMovementMethod is needed for TermsClickableSpan to receive taps inside the
        // checkbox text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(new TermsClickableSpan(this), hintStart, hintStart + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(builder);
        originalPriceView = findViewById(R.id.original_price);
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.close).setOnClickListener(this);
        balanceRadio = findViewById(R.id.payment_cb_balance);
        wechatRadio = findViewById(R.id.payment_cb_wechat);
        alipayRadio = findViewById(R.id.payment_cb_alipay);
        balanceRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);
        realPriceView = findViewById(R.id.real_price_amount);
        originalPriceCurrencyView = findViewById(R.id.original_price_currency);
        originalPriceCurrencyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        PayActionManager.getInstance().useWallet();
        // Shows the loading dialog built by onCreateDialog for id 1; cancelling it closes the
        // screen.
        betterShowDialog(1);
        PaymentManager.getInstance().createOrder(productCode, "", "", featureType, featureData, new PaymentManager.OrderCallback() {
            @Override
            public void onOrderResult(OrderResult orderResult) {
                betterRemoveDialog(1);
                order = orderResult.order;
                // Computed here too because the balance update may already have arrived while
                // order was still null. Missing balance info counts as not enough. For example, a
                // balance of 500 cents against a price of 500 counts as enough.
                hasEnoughBalance = WalletManager.InstanceHolder.INSTANCE.getBalanceInfo() != null &&
                        WalletManager.InstanceHolder.INSTANCE.getBalanceInfo().nonITunesBalanceInCents >= order.chargedPrice;
                refreshPurchaseButton();
                realPriceView.setText(OrderFormatter.formatPrice(orderResult.order.chargedPrice));
                // The struck-through original price appears only when there is a discount. For
                // example, charged 800 and total 1000 shows 1000 crossed out next to 800.
                if (orderResult.order.chargedPrice == orderResult.order.totalPrice) {
                    originalPriceView.setVisibility(View.GONE);
                    originalPriceCurrencyView.setVisibility(View.GONE);
                } else {
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceCurrencyView.setVisibility(View.VISIBLE);
                    originalPriceView.setText(OrderFormatter.formatPrice(orderResult.order.totalPrice));
                }
            }

            @Override
            public void onOrderFailed() {
                betterRemoveDialog(1);
                ToastUtils.showToast(R.string.order_failed);
                // Without an order nothing can be paid, so the screen closes.
                finish();
            }
        });
        WalletManager.InstanceHolder.INSTANCE.addBalanceListener(this);
        String productCode = this.productCode;
        // This token lookup is not wrapped in a try, unlike the other requests in these screens.
        String authToken = AppLocator.accountManager().getAccount().info().getAuthToken();
        PostRequestBuilder builder1 = HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .addParam("productCode", productCode)
                .addParam("clientType", "ANDRIOD")
                .setUrl(AppLocator.accountManager().getAccount().info().getServiceUrl() + "/third/wallet/orders/v1/display_create");
        // PromotionBannerCallback gets the product code so it can handle the display_create reply
        // for this product.
        builder1.execute(new PromotionBannerCallback(this, productCode));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1, the order-creation loading dialog, is built here; other ids go to the
        // superclass.
        if (id == 1) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_payment_layout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are cleared first so no callback reaches the destroyed activity. Balance
        // and transcription time are then fetched again so later screens see current values.
        PaymentManager.getInstance().setListener(null);
        WalletManager.InstanceHolder.INSTANCE.removeBalanceListener(this);
        WalletManager.InstanceHolder.INSTANCE.fetchBalance();
        WalletManager.InstanceHolder.INSTANCE.fetchTranscriptionAvailableTime(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables purchase whenever the screen returns, for example after the passcode or
        // recharge screen.
        purchaseButton.setEnabled(true);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
