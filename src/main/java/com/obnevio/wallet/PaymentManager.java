/*
 * Drives wallet order creation and payment through one process-wide instance. createOrder and
 * createThirdPartyOrder post orders to the wallet service, payByBalance, payByAlipay or
 * payByWechat start a payment, and queryOrder reads the order's status back. Outcomes reach the
 * single PaymentCallback set by setListener, and each call to it is guarded, so nothing is
 * reported while it is null. Alipay runs on a worker thread and returns through a Handler, whose
 * callback queries the order Alipay reports. The fields orderNumber and offerCode carry state
 * between calls: the last balance or third-party order number feeds queryCurrentOrder, and the
 * last offer code feeds the Alipay follow-up query.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.payment.PayResult;
import com.evernote.payment.PaymentConstants;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.voicenote.wxapi.WxApiHolder;
import com.obnevio.wallet.request.orders.CreateFeatureOrderRequest;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.text.TextHelpers;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    protected static final TaggedLogger LOGGER = TextHelpers.createWithMarker(
            PaymentManager.class.getSimpleName(),
            "tag",
            PaymentManager.class.getSimpleName(),
            null
    );

    /** Pending-order queries a screen makes, one a second, before it stops polling. */
    public static final int MAX_QUERY_RETRY_TIME = 10;

    /**
     * The last order number given to payByBalance or createThirdPartyOrder; queryCurrentOrder
     * queries it, and it is null until one of them runs.
     */
    private String orderNumber;
    /**
     * Created on the first payByWechat call with that call's appid, then reused by every later
     * call.
     */
    private IWXAPI wxApi;
    /**
     * Set by createOrder and cleared to empty by createThirdPartyOrder, so the query that follows
     * a successful Alipay result sends whichever value was set last.
     */
    private String offerCode;

    /**
     * The single receiver for payment outcomes; setListener replaces it rather than adding to it,
     * and it may be null, so each use checks it first.
     */
    private PaymentCallback listener;

    private Handler handler;

    private PaymentManager() {
        // The handler binds to the looper of the thread that first calls getInstance, so
        // payResultCallback runs on that thread; Looper.myLooper() is null on a thread without a
        // looper, so that first call must come from a looper thread.
        handler = new Handler(Looper.myLooper(), payResultCallback);
    }

    /**
     * The holder class loads on the first call, so the instance and its handler are created at
     * that moment.
     */
    public static PaymentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface OrderCallback {
        void onOrderFailed();

        void onOrderResult(OrderResult result);
    }

    public interface PaymentCallback {
        void onPaySuccess(Order order);

        void onPayError(String error);

        void onPayPending();

        void onCancel();
    }

    public interface ThirdPartyOrderCallback {
        void onOrderCreated(OrderWithPayInfo result);

        void onOrderFailed();
    }

    /**
     * Posts a new order for productCode and reports the parsed OrderResult, or a failure, to the
     * listener argument, not to the PaymentCallback field. The offer code is stored before the
     * null-listener check, so a call with a null listener still changes offerCode but sends
     * nothing.
     */
    public void createOrder(String productCode, String offerCode, String redemptionCode, String parentPurchaseCode, String parentProductCode, final OrderCallback listener) {
        this.offerCode = offerCode;
        if (listener == null) {
            return;
        }

        String authToken = "";
        // If reading the token throws, the error is logged and authToken stays empty.
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            LOGGER.error("Got Exception in doPost while building request", ex);
        }

        CreateOrderRequest request = new CreateOrderRequest();
        request.productCode = productCode;

        // Null or empty redemption and offer codes are not assigned to the request at all.
        if (!TextUtils.isEmpty(redemptionCode)) {
            request.redemptionCode = redemptionCode;
        }
        if (!TextUtils.isEmpty(this.offerCode)) {
            request.offerCode = this.offerCode;
        }

        String requestBody;
        // Without a parent purchase code the plain order is sent; with one, the order is wrapped
        // in CreateFeatureOrderRequest together with the parent purchase and product codes.
        if (StringUtils.isNullOrEmpty(parentPurchaseCode)) {
            requestBody =  new Gson().toJson(request, CreateOrderRequest.class);
        } else {
            CreateFeatureOrderRequest featureOrderRequest = new CreateFeatureOrderRequest(
                    parentPurchaseCode,
                    parentProductCode,
                    request
            );
            requestBody = new Gson().toJson(featureOrderRequest);
        }

        HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/create")
                .setRawBody(true)
                .setContent(requestBody)
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                        listener.onOrderFailed();
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        // Gson returns null for an empty body, and Primitives.wrap leaves a
                        // non-primitive class unchanged, so the next line is a plain cast; a null
                        // result is reported as onOrderFailed.
                        Object result = new Gson().fromJson(response, OrderResult.class);
                        OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(result);
                        if (orderResult == null) {
                            listener.onOrderFailed();
                            return;
                        }
                        listener.onOrderResult(orderResult);
                    }
                });
    }

    /**
     * Handles message 1 from payByAlipay, whose obj is the result map from PayTask.payV2. Status
     * "6001" becomes onCancel, and any status other than it and "9000" is passed to onPayError as
     * the raw status string. A success result that cannot be parsed as JSON becomes
     * onPayError("1000").
     */
    private Handler.Callback payResultCallback = new Handler.Callback() {
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (StringUtils.contentEquals(resultStatus, "9000") && !TextUtils.isEmpty(resultInfo)) {
                        try {
                            // The result info is itself a JSON string. The order number is read
                            // from it rather than from the orderNumber field, and the server
                            // query, not this local status, decides what the listener is told.
                            String orderNo = new JSONObject(resultInfo).optJSONObject("alipay_trade_app_pay_response").optString("out_trade_no");
                            queryOrder(orderNo, offerCode);
                        } catch (JSONException e) {
                            if (listener != null) {
                                listener.onPayError("1000");
                            }
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        if (listener != null) {
                            listener.onPayError(resultStatus);
                        }
                    }
                }
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for the plain Handler created here.
            return false;
        }
    };

    /**
     * Starts an Alipay checkout with the orderStr value of order; if the Alipay app is missing,
     * the listener gets "1005" and nothing else runs. payV2 runs on a new thread on each call, and
     * its result map comes back as message 1 on handler, so payResultCallback, not this method,
     * reports the outcome.
     */
    public void payByAlipay(final Activity activity, JSONObject order) {
        if (!DeviceHelper.isAppInstalled(activity, PaymentConstants.ALIPAY_PACKAGE_NAME)) {
            if (listener != null) {
                listener.onPayError("1005");
            }
            return;
        }

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(order.optString("orderStr"), false);
                // Message 1 is the only code payResultCallback acts on; any other what value is
                // ignored.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Pays an existing order from the wallet balance and maps the reply onto the listener. A
     * request failure, an empty body, code PAY_FAILED, a missing order or status FAILED each give
     * onPayError("1000"); PAID gives onPaySuccess and UNPAID gives onPayPending. Any other status
     * calls nothing.
     */
    public void payByBalance(final String orderNo) {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }

        // Stored before sending, so queryCurrentOrder can poll this same order, for example after
        // onPayPending.
        orderNumber = orderNo;
        PayByBalanceRequest _request = new PayByBalanceRequest();
        _request.orderNumber = orderNo;
        _request.clientType = 3;

        HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .setContent(new Gson().toJson(_request, PayByBalanceRequest.class))
                .setRawBody(true)
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/pay")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                        if (listener != null) {
                            listener.onPayError("1000");
                        }
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, OrderResult.class);
                        OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(result);
                        // An empty body is reported to the listener as error "1000".
                        if (orderResult == null) {
                            if (listener != null) {
                                listener.onPayError("1000");
                            }
                            return;
                        }
                        if (listener != null) {
                            // PAY_FAILED is checked before the order itself, so a reply with that
                            // code counts as an error even if it carries a PAID order.
                            if (TextUtils.equals(orderResult.code, "PAY_FAILED")) {
                                listener.onPayError("1000");
                                return;
                            }
                            if (orderResult.order == null) {
                                listener.onPayError("1000");
                                return;
                            }
                            if (orderResult.order.status == OrderStatus.PAID) {
                                listener.onPaySuccess(orderResult.order);
                            } else if (orderResult.order.status == OrderStatus.FAILED) {
                                listener.onPayError("1000");
                            } else if (orderResult.order.status == OrderStatus.UNPAID) {
                                listener.onPayPending();
                            }
                        }
                    }
                });
    }

    /**
     * Hands the server-signed payment fields in payInfo to WeChat, with pkg going into
     * packageValue; if WeChat is not available, the listener gets "1001". This method reports no
     * success, pending or cancel result to the listener.
     */
    public void payByWechat(Activity activity, PayInfo payInfo) {
        // Because wxApi is created only once, it keeps the first call's appid, while registerApp
        // below runs on every call with the current appid.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, payInfo.appid);
        }

        if (!WxApiHolder.isWxAppAvailable(wxApi, activity)) {
            if (listener != null) {
                listener.onPayError("1001");
            }
            return;
        }

        wxApi.registerApp(payInfo.appid);

        PayReq request = new PayReq();
        request.appId = payInfo.appid;
        request.partnerId = payInfo.partnerid;
        request.prepayId = payInfo.prepayid;
        request.packageValue = payInfo.pkg;
        request.nonceStr = payInfo.noncestr;
        request.timeStamp = payInfo.timestamp;
        request.sign = payInfo.sign;
        wxApi.sendReq(request);
    }

    /**
     * Asks the server for third-party payment parameters of an existing order;
     * OrderWithPayInfoCallback parses the reply and passes it to callback. offerCode is cleared,
     * so a later Alipay confirmation query sends an empty offer code, and orderNumber is set for
     * queryCurrentOrder. The order number and pay type go as request parameters, not as a raw JSON
     * body.
     */
    public void createThirdPartyOrder(String orderNo, int paymentType, final ThirdPartyOrderCallback callback) {
        offerCode = "";
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }

        orderNumber = orderNo;
        HttpManager.getInstance().newPostRequest()
                .addHeader("auth-token", authToken)
                .addParam("orderNumber", orderNo)
                .addParam("payType", String.valueOf(paymentType))
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/third_party")
                .execute(new OrderWithPayInfoCallback(callback));
    }

    /**
     * Queries the stored order number with an empty offer code.
     */
    public void queryCurrentOrder() {
        queryOrder(orderNumber, "");
    }

    /**
     * Fetches one order's status and reports PAID, FAILED and UNPAID the same way payByBalance
     * does, but an empty body or a reply without an order calls nothing. With no listener set, no
     * request is made. A request failure is logged as a warning and reported as
     * onPayError("1000").
     */
    public void queryOrder(String orderNo, String offerCode) {
        if (listener == null) {
            return;
        }

        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }

        HttpManager.getInstance().newGetRequest()
                .addHeader("auth-token", authToken)
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/" + orderNo)
                .addParam("offerCode", offerCode)
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                        TextHelpers.logConcatWarning("onFailure : ", errorMessage, LOGGER, null);
                        if (listener != null) {
                            listener.onPayError("1000");
                        }
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        LOGGER.info("onSuccess : " + response, null);
                        Object result = new Gson().fromJson(response, OrderResult.class);
                        OrderResult orderResult = Primitives.wrap(OrderResult.class).cast(result);
                        if (orderResult == null || orderResult.order == null) {
                            return;
                        }
                        if (listener != null) {
                            if (orderResult.order.status == OrderStatus.PAID) {
                                listener.onPaySuccess(orderResult.order);
                            } else if (orderResult.order.status == OrderStatus.FAILED) {
                                listener.onPayError("1000");
                            } else if (orderResult.order.status == OrderStatus.UNPAID) {
                                listener.onPayPending();
                            }
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener; null stops all PaymentCallback reports and makes queryOrder
     * send no request.
     */
    public void setListener(PaymentCallback listener) {
        this.listener = listener;
    }

    static class InstanceHolder {
        static PaymentManager INSTANCE = new PaymentManager();
    }
}
