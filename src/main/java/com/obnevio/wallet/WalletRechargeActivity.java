/*
 * Runs the wallet top-up screen: it shows the balance, loads the deposit amounts the service
 * offers, lays them out as selectable cards and starts a payment for the chosen one. Balance
 * changes come in through the wallet singleton's listener, and payment results through
 * PaymentManager callbacks, which this activity registers when the purchase button is pressed and
 * clears in onDestroy. Purchasing first creates an order for the selected product, then a
 * third-party order whose returned pay type decides whether WeChat Pay or Alipay is launched. A
 * pending payment is re-queried after one second, up to a retry cap, and on success the screen
 * either stays open or closes with RESULT_OK, depending on an intent flag.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppLocator;
import com.evernote.util.CommonUtils;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.PayActionManager;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.http.HttpManager;
import app.http.request.RequestBuilder;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeActivity extends EvernoteFragmentActivity
    implements View.OnClickListener, PaymentManager.PaymentCallback, CompoundButton.OnCheckedChangeListener,
    WalletManager.BalanceListener {

  /**
   * Static, so the tip about an earlier iOS purchase appears at most once per process, not once
   * per screen.
   */
  private static boolean iosTipShown;
  private TextView balanceText;
  private GridLayout amountGrid;
  private CheckBox agreementCheckBox;
  private TextView agreementTips;
  private TextView purchaseButton;
  private RadioButton wechatRadio;
  private RadioButton alipayRadio;
  /**
   * Amounts arrive in hundredths and are divided by 100 before formatting, so at most two decimals
   * show and trailing zeros are dropped: 1250 gives "12.5" and 1200 gives "12".
   */
  private final DecimalFormat priceFormat = new DecimalFormat("#.##");
  /**
   * Counts the pending-payment queries scheduled by onPayPending over this activity's lifetime.
   */
  private int retryCount;
  /**
   * Read by onPaySuccess: when true, the screen stays open after a successful payment instead of
   * finishing.
   */
  private boolean keepStay;

  @Override
  protected int getLayoutId() {
    return R.layout.wallet_recharge_activity;
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // promoCode is also sent as a request parameter below, so it must be read before the request
    // is built.
    promoCode = getIntent().getStringExtra("PROMO_CODE");
    this.keepStay = getIntent().getBooleanExtra("KEEP_STAY", false);
    balanceText = findViewById(R.id.current_balance);
    balanceText.setText(WalletManager.InstanceHolder.INSTANCE.getNonITunesBalanceText());
    // The listener is registered before fetchBalance, so the fetched result reaches
    // onBalanceChanged. The fetch only runs when no balance info is cached yet.
    WalletManager.InstanceHolder.INSTANCE.addBalanceListener(this);
    if (WalletManager.InstanceHolder.INSTANCE.getBalanceInfo() == null) {
      WalletManager.InstanceHolder.INSTANCE.fetchBalance();
    }

    amountGrid = findViewById(R.id.recharge_amount_list);
    // This is the default 3x2 grid. populateAmounts later resets the row count to match the number
    // of amounts received.
    amountGrid.setColumnCount(3);
    amountGrid.setRowCount(2);
    itemMargin = CommonUtils.dpToPx(this, 10f);

    betterShowDialog(828);
    String authToken;
    try {
      authToken = AppLocator.accountManager().getAccount().getInfo().getAuthToken();
    } catch (Exception e) {
      EvernoteFragmentActivity.LOGGER.error("Got Exception in doPost while building request", e);
      authToken = "";
    }
    RequestBuilder request = HttpManager.getInstance().newGetRequest();
    // The service receives "zh" when either the locale or the language is Chinese, and "en"
    // otherwise.
    request.addHeader("locale", (LocaleUtil.isChineseLocale() || LocaleUtil.isChineseLanguage()) ? "zh" : "en");
    request.addHeader("auth-token", authToken);
    request.addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent());
    // The promo parameter is added only when a code was passed, matching createIntent, which omits
    // an empty code.
    if (!TextUtils.isEmpty(promoCode)) {
      request.addParam("promoCode", promoCode);
    }
    request.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/deposites");
    request.execute(new RechargeDataCallback(this));

    purchaseButton = findViewById(R.id.purchase_btn);
    purchaseButton.setOnClickListener(this);

    wechatRadio = findViewById(R.id.payment_cb_wechat);
    alipayRadio = findViewById(R.id.payment_cb_alipay);
    wechatRadio.setOnCheckedChangeListener(this);
    alipayRadio.setOnCheckedChangeListener(this);
    agreementCheckBox = findViewById(R.id.cb_agreement);
    agreementTips = findViewById(R.id.agreement_tips);
    agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The purchase button is enabled only while the agreement box is checked. The tips line
        // shows exactly when it is unchecked.
        if (isChecked) {
          purchaseButton.setEnabled(true);
          agreementTips.setVisibility(View.GONE);
        } else {
          purchaseButton.setEnabled(false);
          agreementTips.setVisibility(View.VISIBLE);
        }
      }
    });

    String linkedText = getString(R.string.wallet_terms_of_service);
    String content = getString(R.string.agreement_tips);
    SpannableStringBuilder agreementContent = new SpannableStringBuilder(content);
    // The terms text must occur inside the agreement string, because start is used as a span index
    // without a check.
    int start = content.indexOf(linkedText);
    agreementContent.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), start, start + linkedText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // LinkMovementMethod is what sends taps to the ClickableSpan below. Without it the terms link
    // would not respond.
    agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
    agreementContent.setSpan(new ClickableSpan() {
      @Override public void onClick(@NonNull View widget) {
        Intent intent = WebActivity.createPlainIntent(WalletRechargeActivity.this,
            Uri.parse("https://www.notes-service.example/new/legal/tos/"));
        startActivity(intent);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        // The link is drawn in the paint's link color and underlined, like a standard hyperlink.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
      }
    }, start, start + linkedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreementCheckBox.setText(agreementContent);

    findViewById(R.id.close).setOnClickListener(this);
    // Shown only when the wallet reports that the previous payment came from the iOS client. Both
    // the dialog display and the confirm tap are tracked.
    if (!iosTipShown && WalletManager.InstanceHolder.INSTANCE.getPreviousPayClient() == ClientType.IOS) {
      iosTipShown = true;
      new ENAlertDialogBuilder(this).setTitle(R.string.payment_type_tip_title)
          .setMessage(R.string.payment_type_tip_content)
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            EventTracker2.trackEvent("recharge", "ios_confirm", "click", null);
          })
          .create()
          .show();
      EventTracker2.trackEvent("recharge", "ios_confirm", "show", null);
    }
    PayActionManager.getInstance().useWallet();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears both singleton callbacks, so neither calls back into this destroyed screen.
    PaymentManager.getInstance().setListener(null);
    WalletManager.InstanceHolder.INSTANCE.removeBalanceListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.close:
        onBackPressed();
        break;
      case R.id.purchase_btn:
        EventTracker2.trackEvent("recharge", "price", "recharge_confirm", null);
        // Guards against an unloaded reply, a missing list, or a selectedIndex beyond the list. In
        // any of these cases a tap only records the analytics event.
        if (depositeData != null && depositeData.balanceDeposites != null && depositeData.balanceDeposites.size() > selectedIndex) {
          // The listener must be set before the order is created, so the later pay success, error
          // or pending callbacks reach this activity.
          PaymentManager.getInstance().setListener(this);
          PaymentManager.InstanceHolder.INSTANCE.createOrder(
              depositeData.balanceDeposites.get(selectedIndex).productCode, "",
              depositeData.redemptionCode, null, null, new RechargeOrderCallback(this));
        }
        break;
      default:
        break;
    }
  }

  public void startPayment(String productCode) {
    PayType payType;
    // The Alipay type is used whenever the WeChat radio is not checked, including when neither
    // radio is selected.
    if (wechatRadio.isChecked()) {
      payType = PayType.WXPAY_VOICE_NOTE;
    } else {
      payType = PayType.ALIPAY_VOICE_NOTE;
    }

    PaymentManager.getInstance().createThirdPartyOrder(productCode, payType.payType(), new PaymentManager.ThirdPartyOrderCallback() {
      @Override
      public void onOrderCreated(OrderWithPayInfo orderWithPayInfo) {
        // The order returned by the service decides the payment channel, not the radio choice made
        // here.
        PayType orderPayType = orderWithPayInfo.order.payType;
        if (orderPayType == PayType.WXPAY_VOICE_NOTE) {
          Gson gson = new Gson();

          // The WeChat pay info is parsed into a PayInfo object, while the Alipay branch passes
          // the same string as a raw JSONObject.
          PayInfo payInfo = gson.fromJson(orderWithPayInfo.payInfo, PayInfo.class);
          PaymentManager.getInstance().payByWechat(WalletRechargeActivity.this, payInfo);
        } else if (orderPayType == PayType.ALIPAY_VOICE_NOTE) {
          try {
            PaymentManager.getInstance().payByAlipay(WalletRechargeActivity.this, new JSONObject(orderWithPayInfo.payInfo));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onOrderFailed() {

      }
    });
  }

  @Override
  public void onPaySuccess(Order order) {
    // The balance is refreshed even when keepStay holds the screen open, so the displayed balance
    // updates through onBalanceChanged.
    WalletManager.InstanceHolder.INSTANCE.fetchBalance();
    if (!keepStay) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void onPayError(String errorCode) {
    // Only the two "app not installed" codes show a toast. Every other error code returns
    // silently.
    int tipId = -1;
    if (TextUtils.equals(errorCode, "1005")) {
      tipId = R.string.yx_payment_alipay_not_installed;
    } else if (TextUtils.equals(errorCode, "1001")) {
      tipId = R.string.yx_payment_wechat_not_installed;
    }
    if (tipId == -1) {
      return;
    }
    ToastUtils.show(tipId);
  }

  @Override
  public void onCancel() {
  }

  // region CompoundButton.OnCheckedChangeListener implement

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Checking one radio button unchecks the other, so uncheck events are ignored. This tracks
    // each switch once, for the newly chosen method.
    if (!isChecked) {
      return;
    }
    if (buttonView == wechatRadio) {
      EventTracker2.trackEvent("recharge", "payment", "wechat", null);
    } else if (buttonView == alipayRadio) {
      EventTracker2.trackEvent("recharge", "payment", "alipay", null);
    }
  }

  // endregion

  @Override
  public void onBalanceChanged(String newBalance, String balanceUnit) {
    balanceText.setText(newBalance);
  }

  @Override
  public void onPayPending() {
    // Once the cap is reached, further pending reports schedule no query.
    if (retryCount >= PaymentManager.getInstance().MAX_QUERY_RETRY_TIME) {
      return;
    }
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PaymentManager.getInstance().queryCurrentOrder();
        // The counter is raised inside the delayed task, so it counts queries actually sent, not
        // pending reports received.
        retryCount++;
      }
    }, 1000L);
  }

  //region Recharge Data

  int selectedIndex;
  /**
   * Read by the purchase button. While this is null, a purchase tap creates no order.
   */
  LoadBalanceDepositeDataReply depositeData;

  private int itemMargin;
  private String promoCode;

  static void populateAmounts(WalletRechargeActivity activity, List<BalanceDeposite> data) {
    if (data == null || data.isEmpty()) {
      return;
    }

    // four or eight to six, grow gridItemCount to 6
    final int maxColumnCount = 3;
    // Rounds the item count up to a whole number of 3-column rows, capped at 6: 2 items give 3, 4
    // items give 6, and 8 items also give 6, so items past the sixth are not shown.
    int gridItemCount = (int) Math.min(Math.ceil(data.size() * 1.0f / maxColumnCount) * maxColumnCount, 6);
    int rowCount = gridItemCount / maxColumnCount;

    // a single row gets an explicit height
    if (gridItemCount != 6) {
      ConstraintLayout.LayoutParams gridLayoutParams = (ConstraintLayout.LayoutParams) activity.amountGrid.getLayoutParams();
      gridLayoutParams.height = CommonUtils.dpToPx(activity, 120f) * rowCount;
      activity.amountGrid.setLayoutParams(gridLayoutParams);
    }

    activity.amountGrid.setRowCount(rowCount);

    for (int i = 0; i < gridItemCount; i++) {
      // Cells past the end of the data get a Space, so a short last row keeps the same column
      // widths.
      BalanceDeposite it = i < data.size() ? data.get(i) : null;
      GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
      // A zero size with a weight of 1 in both specs makes every cell share the grid space
      // equally.
      layoutParams.width = 0;
      layoutParams.height = 0;
      layoutParams.columnSpec = GridLayout.spec(i % maxColumnCount, 1f);
      layoutParams.rowSpec = GridLayout.spec(i / maxColumnCount, 1f);

      if (it == null) {
        activity.amountGrid.addView(new Space(activity), layoutParams);
      } else {
        layoutParams.setMargins(activity.itemMargin, activity.itemMargin, activity.itemMargin, activity.itemMargin);

        View cardView =
            View.inflate(activity, R.layout.recharge_product_item, null);
        TextView chargeValue = cardView.findViewById(R.id.product_value);
        TextView price = cardView.findViewById(R.id.price);
        TextView bonus = cardView.findViewById(R.id.bonus);
        if (TextUtils.isEmpty(it.everCoinDisplay)) {
          CharSequence priceText =
              activity.priceFormat.format(it.productValue / 100f).concat("\n")
                  .concat(WalletManager.InstanceHolder.INSTANCE.getBalanceInfo() == null ? ""
                      : WalletManager.InstanceHolder.INSTANCE.getBalanceInfo().balanceUnit);
          chargeValue.setText(priceText);
        } else {
          chargeValue.setText(it.everCoinDisplay);
        }

        price.setText(new StringBuilder("\uffe5").
            append(activity.priceFormat.format(it.unitPrice / 100f)).toString());

        if (TextUtils.isEmpty(it.promotionName)) {
          bonus.setVisibility(View.GONE);
        } else {
          bonus.setVisibility(View.VISIBLE);
          bonus.setText(it.promotionName);
        }
        activity.amountGrid.addView(cardView, layoutParams);

        // The card is marked selected only after it is added, because setItemSelected finds it by
        // child index. If no item is flagged, selectedIndex keeps its default of 0.
        if (it.defaultSelected) {
          activity.setItemSelected(true, i);
          activity.selectedIndex = i;
        }
        cardView.setOnClickListener(new RechargePriceClickListener(activity, i));
      }
    }
  }

  final void setItemSelected(boolean selected,  int idx) {
    // The index is a grid child index, which matches the data index because cards are added in
    // data order. It must point to a card, not to a padding Space.
    View child = amountGrid.getChildAt(idx);
    View cardRoot = child.findViewById(R.id.card_root);
    TextView wallet_bonus = child.findViewById(R.id.bonus);
    TextView price_unit = child.findViewById(R.id.price_unit);
    TextView price = child.findViewById(R.id.price);
    TextView product_value = child.findViewById(R.id.product_value);
    ImageView selectedIcon = child.findViewById(R.id.item_selected_icon);

    cardRoot.setBackgroundResource(selected ?
        R.drawable.transcription_item_bg_selected :
        R.drawable.transcription_item_bg);

    // A selected card uses an orange accent for its price texts. An unselected card uses the
    // gray_33 color, and its product value is shown in green.
    int textColor = selected ?
        Color.parseColor("#FA6104") :
        this.getResources().getColor(R.color.gray_33);
    wallet_bonus.setSelected(selected);
    price_unit.setTextColor(textColor);
    price.setTextColor(textColor);
    product_value.setTextColor(Color.parseColor(selected ? "#FA6104" : "#00B548"));

    selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
  }

  //endregion

  public static Intent createIntent(Context context, String promoCode, boolean keepStay) {
    // The promo code extra is added only when the code is non-empty, so an empty code leaves the
    // intent without one.
    Intent intent = new Intent(context, WalletRechargeActivity.class);
    if (!TextUtils.isEmpty(promoCode)) {
      intent.putExtra("PROMO_CODE", promoCode);
    }
    intent.putExtra("KEEP_STAY", keepStay);
    return intent;
  }

  public static void startForResult(Activity activity, int requestCode) {
    // Passes an empty promo code and keepStay false, so a successful payment finishes the screen
    // with RESULT_OK for the caller.
    Intent intent = createIntent(activity, "", false);
    activity.startActivityForResult(intent, requestCode);

    EventTracker2.trackEvent("recharge", "page", "show", null);
  }
}
