/*
 * Checks the status of a payment order with the server and requests a sync when the server reports
 * checkout status "0". A single shared instance, obtained through getInstance, holds the account
 * whose service URL and session are used for requests. queryOrder is started from two places.
 * startQuery queries channel "0" with no order number. The message callback, when an Alipay result
 * has status "9000", queries channel "1" with the trade number from that result. queryOrder sends
 * the request on an io thread, as a JSON post for PRO-tier clients and a form post otherwise, and
 * handles the response on the main thread.
 */
package com.evernote.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.account.ServiceLevel;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.RequestUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.condition.UserAgentInterceptor;

import net.melsatia.TextResponseCallback;
import app.http.HttpManager;
import app.http.request.PostRequestBuilder;
import app.text.TextHelpers;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {

    protected static final TaggedLogger logger;

    /**
     * Package name of the Alipay app, assigned in the static initializer. It is public and not
     * final, so other code can replace it.
     */
    public static String alipayPackageName;

    static {
        String simpleName = PaymentManager.class.getSimpleName();
        // The logger is tagged with the class's simple name.
        logger = TextHelpers.createWithTag(simpleName, "tag", simpleName, null);
        alipayPackageName = "com.eg.android.AlipayGphone";
    }

    /**
     * volatile so that the instance published by the double-checked creation in getInstance is
     * seen fully built by other threads.
     */
    private static volatile PaymentManager instance;

    /**
     * queryOrder compares checkoutStatus against codeZero; a status of "0" is the only one that
     * triggers order parsing and a sync.
     */
    private final String codeZero = "0";
    private final String codeOne = "1";
    private final String codeTwo = "2";
    private final String codeThree = "3";
    private final String codeFour = "4";
    private final String codeFive = "5";
    private final String codeEight = "8";
    private final String codeNine = "9";
    private final String errorCodeZero = "0";
    private final String errorCodeOne = "1";
    private final String errorCodeTwo = "2";
    private final String errorCodeThree = "3";
    private final String errorCodeEight = "8";

    /**
     * Replaced by getInstance whenever a later call passes a non-null account, so queries use the
     * account most recently supplied.
     */
    private AppAccountInfo account;

    private Handler.Callback messageCallback;

    /**
     * Set to false in the constructor and read by isPaying.
     */
    private boolean paying;

    private PaymentManager(final AppAccountInfo account) {
        messageCallback = new Handler.Callback() {

            @Override
            public boolean handleMessage(final Message msg) {
                // Only message 1 is handled; its obj must be a Map that PayResult can read.
                switch (msg.what) {
                    case 1: {
                        // result delivered by the Alipay SDK
                        final PayResult payResult = new PayResult((Map) msg.obj);
                        final String result = payResult.getResult();
                        final String resultStatus = payResult.getResultStatus();
                        // Any status other than "9000" is ignored, so no order query follows.
                        if (StringUtils.contentEquals(resultStatus, "9000")) {
                            try {
                                final JSONObject resultJObj = new JSONObject(result);
                                final JSONObject itemJObj = resultJObj.optJSONObject("alipay_trade_app_pay_response");
                                final String outTradeNo = itemJObj.optString("out_trade_no");
                                // The channel and trade number go into the form body on the
                                // non-PRO path, and into mChannel and mOrderNumber of the JSON
                                // body on the PRO path.
                                queryOrder("1", outTradeNo);
                            } catch (JSONException e) {
                                // A result string that fails to parse is printed and dropped, and
                                // no query is sent.
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // the Handler.Callback contract defines.
                return false;
            }
        };
        new Handler(Looper.myLooper(), messageCallback);
        this.paying = false;
        this.account = account;
    }

    /**
     * Example: getInstance(a) creates the instance with a. A later getInstance(null) keeps a,
     * while getInstance(b) switches to b; that replacement runs without taking the lock.
     */
    public static PaymentManager getInstance(final AppAccountInfo account) {
        if (null == instance) {
            synchronized (PaymentManager.class) {
                if (null == instance) {
                    instance = new PaymentManager(account);
                }
            }
        } else {
            if (null != account) {
                instance.account = account;
            }
        }
        return instance;
    }

    public boolean isPaying() {
        return paying;
    }

    /**
     * Queries checkout status and requests a sync when the server reports status "0". Errors from
     * the request end the stream with an error, which the observer logs.
     */
    private void queryOrder(final String channel, final String orderId) {
        // An empty or null id becomes null, so startQuery's "" sends no order id. The form path
        // skips the field, and Gson leaves null fields out of the JSON by default.
        final String orderNumber = StringUtils.isNullOrEmpty(orderId) ? null : orderId;
        final Observer observer = new Observer() {
            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(final Object o) {
                final JSONObject responseJObj = (JSONObject) o;
                try {
                    final JSONObject dataJObj = responseJObj.optJSONObject("data");
                    // A response without a data object, or without checkoutStatus, does nothing.
                    if (null != dataJObj && dataJObj.has("checkoutStatus")) {
                        final String checkoutStatus = dataJObj.getString("checkoutStatus");
                        if (StringUtils.contentEquals(checkoutStatus, codeZero)) {
                            // Fields are copied with optString, which gives "" for a missing key;
                            // a missing name object leaves the name null.
                            final PaymentOrderInfo order = new PaymentOrderInfo();
                            if (dataJObj.has("checkoutInfo")) {
                                final JSONObject infoJObj = dataJObj.optJSONObject("checkoutInfo");
                                order.setPeriod(infoJObj.optString("period"));
                                order.setOrderId(infoJObj.optString("orderId"));
                                order.setOrderTotal(infoJObj.optString("orderTotal"));
                                order.setOrderDebit(infoJObj.optString("orderDebit"));
                                final JSONObject nameJObj = infoJObj.optJSONObject("name");
                                if (null != nameJObj) {
                                    order.setName(nameJObj.optString("cn"), nameJObj.optString("en"));
                                }
                                order.setIsRecurring(infoJObj.optBoolean("isRecurring"));
                                order.setSaved(infoJObj.optString("saved"));
                            } else {
                                logger.error("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            // The sync is requested for status "0" whether or not checkoutInfo was
                            // present.
                            SyncService.requestSync(Evernote.getAppContext(),
                                    new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                    "Upgrade to premium(2)," + PaymentManager.class.getName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.error("Query-Order Result JSONException", e);
                }
            }

            @Override
            public void onError(final Throwable e) {
                // Request, transport and parsing failures from either path arrive here and are
                // only logged.
                logger.error("Query-Order failed", e);
            }

            @Override
            public void onComplete() {

            }
        };

        // The subscribe body runs on an io thread and the observer runs on the main thread. Each
        // path either emits one JSONObject and completes, or signals an error.
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
                // PRO-tier clients use the JSON endpoint; every other tier uses the form endpoint.
                if (ClientUtils.getCurrentTier() == ServiceLevel.PRO) {
                    final PaymentQueryParam param = new PaymentQueryParam();
                    try {
                        // If the session cannot be obtained, the error is logged and the request
                        // is still sent, without a token.
                        param.mAuth = EvernoteService.getSession2(Evernote.getAppContext(), account).getAuthenticationToken();
                    } catch (Exception e) {
                        logger.error("Got Exception in doPost while building request", e);
                    }
                    final String offer = ClientUtils.getDefaultPreference(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    // An empty or missing offer is left out of the JSON.
                    if (!TextUtils.isEmpty(offer)) {
                        param.mOffer = offer;
                    }
                    // channel must be a decimal string; the callers shown pass "0" or "1".
                    param.mChannel = Integer.parseInt(channel);
                    param.mOrderNumber = orderNumber;
                    final PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
                    request.setUrl(account.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus");
                    request.setRawBody(true);
                    request.addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent());
                    final String param4json = new Gson().toJson(param, PaymentQueryParam.class);
                    request.setContent(param4json);
                    // The emitter is finished from this callback, so the Observable ends only when
                    // the request returns.
                    request.execute(new TextResponseCallback() {

                        @Override
                        public void onSuccess(final int responseCode, final String response) {
                            try {
                                final JSONObject responseJObj = new JSONObject(response);
                                // The "result" field holds JSON as a string. A missing field gives
                                // "", which fails to parse and ends the stream with an error.
                                final JSONObject resultJObj = new JSONObject(responseJObj.optString("result"));
                                emitter.onNext(resultJObj);
                                emitter.onComplete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                emitter.onError(e);
                            }
                        }

                        @Override
                        public void onFailure(final int responseCode, final String response) {
                            logger.error(responseCode + " " + response, null);
                            // An HTTP failure becomes an IOException that carries the code and the
                            // body.
                            emitter.onError(new IOException(responseCode + " " + response));
                        }
                    });
                } else {
                    final String hostAddress = account.getServiceUrl();
                    // Unlike the request in PaymentActivity, this URL has no shard segment.
                    Request.Builder request = RequestUtil.createLocalizedRequest(hostAddress + "/thirdpartypay/AndroidPayment.action");
                    final FormBody.Builder bodyBuilder = new FormBody.Builder();
                    // Stays empty if the session fails, and the empty token is still posted.
                    String auth = "";
                    try {
                        auth = EvernoteService.getSession2(Evernote.getAppContext(), account).getAuthenticationToken();
                        // build and set request cookies
                        final String params = "auth=" + auth;
                        // The token is sent both as a cookie here and as a form field below.
                        request.addHeader("Cookie", params);
                    } catch (Exception e) {
                        logger.error("Got Exception in doPost while building request", e);
                    }
                    bodyBuilder.add("auth", auth);
                    final String offer = ClientUtils.getDefaultPreference(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    // Only null is filtered here, so an empty offer is still sent, unlike on the
                    // JSON path.
                    if (null != offer) {
                        bodyBuilder.add("offer", offer);
                    }
                    bodyBuilder.add("queryOrder", "true");
                    bodyBuilder.add("channel", String.valueOf(channel));
                    if (null != orderNumber) {
                        bodyBuilder.add("orderId", orderNumber);
                    }
                    request.method("POST", bodyBuilder.build());
                    JSONObject responseJObj = null;
                    try {
                        // Each listed failure is printed and turned into a stream error; the
                        // observer's onNext runs only after a parsed response.
                        responseJObj = RequestUtil.executeForJson(request.build());
                        emitter.onNext(responseJObj);
                        emitter.onComplete();
                    } catch (TTransportException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }

                }
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Queries the default channel "0" without an order number.
     */
    public void startQuery() {
        queryOrder("0", "");
    }
}
