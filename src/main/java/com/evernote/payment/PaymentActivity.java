/*
 * Decides whether to use the new in-app payment flow. checkNewPaymentEnabled posts to the
 * account's shard payment endpoint off the main thread. Back on the main thread, it either tells
 * the listener about the new flow and starts this activity with the plan, offer and method as
 * extras, or tells the listener about the old flow. NativePaymentCallable builds and sends the
 * request and holds the caller's activity only through a weak reference. The activity is checked
 * both before and after the request because it may finish while the request is in flight.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;

import com.evernote.bezier.ClientUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.account.ServiceLevel;
import com.evernote.payment.listener.PaymentTypeListener;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.RequestUtil;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import okhttp3.FormBody;

import org.json.JSONObject;

public class PaymentActivity extends EvernoteFragmentActivity {

    /**
     * For the new flow the listener is called before the intent is started. If the activity is
     * gone when the response arrives, neither listener method is called.
     */
    public static void checkNewPaymentEnabled(final WeakReference<Activity> activityRef,
                                              final ServiceLevel serviceLevel,
                                              final String offerCode,
                                              final String paymentMethod,
                                              final AppAccountInfo account,
                                              final PaymentTypeListener listener) {
        // The server request runs on the scheduler passed to subscribeOn and the result is handled on the
        // scheduler passed to observeOn; the callable itself returns an empty object instead of throwing
        // when the activity is unusable.
        Single.fromCallable(new NativePaymentCallable(activityRef, account))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The callable returns a JSONObject on every path that does not throw, so
                        // this cast holds for each emitted value.
                        JSONObject responseJObj = (JSONObject) o;
                        if (null == activityRef || null == activityRef.get()
                                || activityRef.get().isDestroyed() || activityRef.get().isFinishing()) {
                            return;
                        }
                        // optBoolean gives false for a missing or non-boolean value. So the empty
                        // object returned on failure, or when the activity is unusable, leads to
                        // oldPayment.
                        if (responseJObj.has("isNewPaymentEnabled") && responseJObj.optBoolean("isNewPaymentEnabled")) {
                            if (null != listener) {
                                listener.newPayment();
                            }
                            // The reference is read again rather than reused, so a reference
                            // cleared after the check above skips the launch. The listener has
                            // already been told about the new flow by then.
                            final Activity activity = activityRef.get();
                            if (null != activity) {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("servicelevel", serviceLevel);
                                intent.putExtra("paymentOfferCode", offerCode);
                                intent.putExtra("paymentMethod", paymentMethod);
                                activity.startActivity(intent);
                            }
                        } else {
                            if (null != listener) {
                                listener.oldPayment();
                            }
                        }
                    }
                }, io.reactivex.internal.functions.Functions.ERROR_CONSUMER);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Holds the activity weakly so the pending request does not keep a finished activity alive;
     * the account is held strongly.
     */
    static final class NativePaymentCallable implements Callable {
        final WeakReference activityRef;
        final AppAccountInfo account;

        NativePaymentCallable(final WeakReference activityRef, final AppAccountInfo account) {
            this.activityRef = activityRef;
            this.account = account;
        }

        @Override
        public Object call() throws Exception {
            if (activityRef == null || activityRef.get() == null
                    || ((Activity) activityRef.get()).isDestroyed() || ((Activity) activityRef.get()).isFinishing()) {
                return new JSONObject();
            }
            final String baseUrl = account.getServiceUrl();
            // replace binds to the path literal only, so the service URL is never rewritten. For
            // example, shard id "s1" gives the service URL followed by
            // "/shard/s1/thirdpartypay/AndroidPayment.action".
            final okhttp3.Request.Builder request = RequestUtil.createLocalizedRequest(
                    baseUrl + "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action"
                            .replace("{SHARDID}", account.getShardId()));
            final FormBody.Builder bodyBuilder = new FormBody.Builder();
            final Activity activity = (Activity) activityRef.get();
            // The weak reference can be cleared between the earlier check and this read, so it is
            // checked again.
            if (activity == null) {
                return new JSONObject();
            }
            // An exception from getting the session or the preference is not caught here. The
            // Single fails, and the error consumer passed to subscribe receives it.
            final String auth = EvernoteService.getSession2(activity, account).getAuthenticationToken();
            final String offer = ClientUtils.getDefaultPreference(activity, "action.tracker.upgrade_to_premium");
            bodyBuilder.add("auth", auth);
            bodyBuilder.add("offer", offer);
            bodyBuilder.add("isNewPaymentEnabled", "true");
            request.method("POST", bodyBuilder.build());
            JSONObject responseJObj = null;
            // A request failure is logged and replaced below by an empty object, which the
            // subscriber treats as the old payment flow.
            try {
                responseJObj = RequestUtil.requestJson(request.build());
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error("get native payment cashier data error", null);
            }
            if (null == responseJObj) {
                responseJObj = new JSONObject();
            }
            return responseJObj;
        }
    }

}
