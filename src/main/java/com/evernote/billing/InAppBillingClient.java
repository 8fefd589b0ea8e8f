/*
 * Posts in-app purchase requests for an account to the account's web service and returns the
 * parsed JSON reply. Each public request method builds a list of form parameters and goes through
 * doPost. doPost adds the session auth token as both a cookie and a form field, along with the
 * action name and the extend flag, runs the request, and passes the reply through
 * checkResponseCode. Failures in auth lookup, I/O, transport or JSON parsing surface as
 * BillingException with SYSTEM_ERROR, while a non-success responseCode surfaces as
 * BillingException carrying that code. receiptToJson separately turns a store receipt into a JSON
 * object without any network call.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;
import app.text.TextHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingClient {
    protected static final TaggedLogger logger = TextHelpers.createWithMarker(InAppBillingClient.class.getSimpleName(), "tag", InAppBillingClient.class.getSimpleName(), null);

    /**
     * Each constant's name is sent by doPost as a form field with an empty value, which selects
     * the server operation.
     */
    enum Action {
        getSkus,
        getPendingPurchase,
        completePurchase,
        cancelPendingPurchase,
        processReceipt
    }
    public enum ResponseCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING,
    }

    /**
     * Used as a set where only the keys matter: a reply code of SUCCESS or ALREADY_PREMIUM passes
     * checkResponseCode, and any other non-empty code is treated as an error.
     */
    private static final HashMap<String, String> successResponseCodes = new HashMap<String, String>();
    static {
        successResponseCodes.put(ResponseCode.SUCCESS.name(), null);
        successResponseCodes.put(ResponseCode.ALREADY_PREMIUM.name(), null);
    }

    // Given a response JSONObject, throw an exception if its response code is not a success code
    private static JSONObject checkResponseCode(JSONObject json) throws BillingException {
        // optString yields an empty string when responseCode is absent, so a reply without the
        // field passes through as a success; for example, {"responseCode":"BAD_SKU"} throws
        // BillingException with BAD_SKU.
        String errCode = json.optString("responseCode");
        if (!TextUtils.isEmpty(errCode)) {
            if (successResponseCodes.containsKey(errCode)) {
                return json;
            } else {
                // The code text goes through ResponseCode.valueOf, so a code that is not one of
                // the enum names raises IllegalArgumentException instead of BillingException.
                throw new BillingException(errCode);
            }
        }
        return json;
    }

    /**
     * Targets the Android purchase endpoint under the account's web prefix; only the Amazon
     * receipt path passes a different endpoint to doPost.
     */
    private static JSONObject postAndroidRequest(Context context, Action action, ArrayList<Pair<String, String>> params, AppAccountInfo accountInfo) throws BillingException {
        return doPost(context, action, params, accountInfo.getWebPrefixUrl() + "/AndroidInAppPurchase.action", accountInfo);
    }

    /**
     * Returns the checked JSON reply or throws BillingException. The auth token must be fetched
     * first because it goes into both the Cookie header and the form body.
     */
    private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> params, String endpoint, AppAccountInfo accountInfo) throws BillingException {
        JSONObject result = null;
        String auth;

        // Prepare an HTTP POST request
        Request.Builder builder = RequestUtil.createLocalizedRequest(endpoint);
        try {
            auth = EvernoteService.getSession(context, accountInfo).getAuthenticationToken();
            builder.addHeader("Cookie", "auth=" + auth);
        } catch (Exception e) {
            logger.error("ENAndroidBilling:Got Exception in doPost while building request", e);
            throw new BillingException(ResponseCode.SYSTEM_ERROR);
        }

        FormBody.Builder formBody = new FormBody.Builder();
        // Caller parameters come first; a null list sends only the fixed fields added below.
        if (params != null) {
            for (Pair<String, String> pair : params) {
                formBody.add(pair.first, pair.second);
            }
        }
        // The action is sent as a key with an empty value, for example getPendingPurchase= in the
        // encoded body.
        formBody.add(action.name(), "");
        formBody.add("auth", auth);
        formBody.add("extend", String.valueOf(accountInfo.getExtendedInfo()));
        builder.method("POST", formBody.build());

        try {
            // A BillingException from checkResponseCode is not caught by the handlers below, so it
            // reaches the caller with the server's code while result stays null.
            result = checkResponseCode(RequestUtil.executeForJson(builder.build()));
        } catch (IOException e) {
            logger.error("ENAndroidBilling:Got IOException in doPost", e);
            throw new BillingException(InAppBillingClient.ResponseCode.SYSTEM_ERROR);
        } catch (TTransportException e) {
            logger.error("ENAndroidBilling:Got TTransportException in doPost", e);
            throw new BillingException(InAppBillingClient.ResponseCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            logger.error("ENAndroidBilling:Got JSONException in doPost", e);
            throw new BillingException(InAppBillingClient.ResponseCode.SYSTEM_ERROR);
        } finally {
            // Runs on both success and failure; result is non-null only when a checked reply came
            // back, which is what the log line reports.
            if (AppLocator.features().isLoggingEnabled()) {
                logger.debug("HTTP POST request: " + endpoint + "\nWas request successful?: " + (result != null), (Throwable) null);
            }
        }

        return result;
    }

    /**
     * Asks the server for the pending transaction tied to a SKU; the result is an empty string
     * when the reply has no pendingTransactionId.
     */
    public static String getPendingPurchaseTxnId(Context context, AppAccountInfo accountInfo, String sku) throws BillingException {
        logger.info("ENAndroidBilling:invokeGetPendingPurchase sku:" + sku, null);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("sku", sku));

        JSONObject response = postAndroidRequest(context, Action.getPendingPurchase, params, accountInfo);
        String ret = response.optString("pendingTransactionId");

        TextHelpers.logConcatError("ENAndroidBilling: Pending txnId:", ret, logger, null);
        return ret;
    }

    /**
     * Sends Google's signed purchase data and signature under the completePurchase action and
     * returns the reply after the success check.
     */
    public static JSONObject processGoogleReceipt(Context context, AppAccountInfo accountInfo, String signedData, String signature) throws BillingException, JSONException {
        logger.debug(TextHelpers.concatFour("Invoke processGoogleReceipt signedData =",
                signedData," signature =", signature), null);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("signedData", signedData));
        params.add(Pair.create("signature", signature));

        // The stored upgrade offer preference is forwarded only when one is set; a null value
        // leaves the offer field out.
        String offer = ClientUtils.getDefaultPreference(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            params.add(Pair.create("offer", offer));
        }

        return postAndroidRequest(context, Action.completePurchase, params, accountInfo);
    }

    /**
     * Follows the same flow as the Google path, but sends the whole receipt as one field, uses the
     * processReceipt action and posts to the Amazon purchase endpoint.
     */
    public static JSONObject processAmazonReceipt(Context context, AppAccountInfo accountInfo, String receipt) throws BillingException, JSONException {
        logger.debug("ENAndroidBilling:Invoke processAmazonReceipt:" + receipt, null);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("receipt", receipt));

        String offer = ClientUtils.getDefaultPreference(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            params.add(Pair.create("offer", offer));
        }

        return doPost(context, Action.processReceipt, params, accountInfo.getWebPrefixUrl() + "/AmazonInAppPurchase.action", accountInfo);
    }

    /**
     * Builds the JSON form of a store receipt locally, with no request. subscriptionPeriod is
     * added only for receipts that have one and holds each present date as its getTime() value, so
     * a period with neither date becomes an empty object.
     */
    public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("itemType", receipt.getItemType());
        json.put("sku", receipt.getSku());
        json.put("token", receipt.getPurchaseToken());
        if (receipt.getSubscriptionPeriod() != null) {
            SubscriptionPeriod period = receipt.getSubscriptionPeriod();
            JSONObject spObj = new JSONObject();
            if (period.getStartDate() != null) {
                spObj.put("startDate", period.getStartDate().getTime());
            }
            if (period.getEndDate() != null) {
                spObj.put("endDate", period.getEndDate().getTime());
            }
            json.put("subscriptionPeriod", spObj);
        }
        return json;
    }
}
