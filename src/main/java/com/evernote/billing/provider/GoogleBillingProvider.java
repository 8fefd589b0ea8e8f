/*
 * Handles Google Play subscription billing for an account: the constructor accepts only the "subs"
 * item type and starts fetching Play prices. retrySendingBillingInformation reads the signed
 * purchase data and signature from a transaction's extras. It submits them as a
 * COMPLETE_GOOGLE_PURCHASE market task whose callbacks post success, start retries or remove the
 * transaction. consumeSku asks the Play billing service to consume a purchase token, and
 * getResponseMessage turns Play response codes into names for the logs. The shared
 * progressListener is cleared after each final progress report.
 */
package com.evernote.billing.provider;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.billing.BillingServiceClient;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.Consts;
import com.evernote.client.AbstractAccount;
import com.evernote.billing.BillingException;
import com.evernote.billing.InAppBillingClient.ResponseCode;
import com.evernote.billing.provider.BillingListener.ProgressStep;
import com.evernote.billing.transaction.BillingTransaction;
import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.market.MarketTaskManager;
import com.evernote.market.MarketTaskManager.MarketTask;
import com.evernote.market.MarketTaskManager.TaskCallback;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.NotificationHelper;
import app.text.TextHelpers;
import com.android.vending.billing.IInAppBillingService;

import java.util.HashMap;

public class GoogleBillingProvider implements BillingProvider2 {
    protected static final TaggedLogger LOG;
    /**
     * Indexed by Play response code, 0 to 8; index 2 holds a placeholder name.
     */
    private static final String[] RESPONSE_MESSAGES = {"BILLING_RESPONSE_RESULT_OK", "BILLING_RESPONSE_RESULT_USER_CANCELED", "PLACE_HOLDER", "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE", "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR", "BILLING_RESPONSE_RESULT_ERROR", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED", "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"};
    protected AbstractAccount account;
    /**
     * Cleared to null after each final progress report so later callbacks skip it.
     */
    protected BillingListener progressListener;
    /**
     * Can only hold "subs", because the constructor throws for any other item type.
     */
    protected String skuType;

    static {
        String simpleName = GoogleBillingProvider.class.getSimpleName();
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * For example, an itemType of "inapp" throws a RuntimeException after the account is assigned;
     * "subs" stores the type and starts the Play price fetch.
     */
    public GoogleBillingProvider(AbstractAccount account2, String itemType) {
        this.account = account2;
        if ("subs".equals(itemType)) {
            this.skuType = itemType;
            this.account.getBillingUtil().fetchGooglePlaySkuPrices();
            return;
        }
        throw new RuntimeException("invalid google billing param:" + itemType);
    }

    /**
     * An index out of range, such as 9 or -1, is caught and gives an empty string; 7 gives
     * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.
     */
    public static String getResponseMessage(int code) {
        try {
            return RESPONSE_MESSAGES[code];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void retrySendingBillingInformation(final BillingTransaction transaction) throws Exception {
        LOG.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server", null);
        HashMap<String, String> extras = transaction.getExtras();
        if (extras == null) {
            LOG.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found", null);
            throw new InvalidTransactionException("no extras");
        }
        // The purchase data is checked before the signature, so if both are missing the error
        // names the data.
        String purchaseData = extras.get("GOOGLE_BILLING_SIGNED_DATA");
        if (TextUtils.isEmpty(purchaseData)) {
            throw new InvalidTransactionException("no GOOGLE_BILLING_SIGNED_DATA");
        }
        String signature = extras.get("GOOGLE_BILLING_SIGNATURE");
        if (!TextUtils.isEmpty(signature)) {
            // Task parameters are passed in the order purchase data, signature, transaction.
            MarketTaskManager.getInstance().submit(MarketTask.COMPLETE_GOOGLE_PURCHASE, new Object[]{purchaseData, signature, transaction}, new TaskCallback() {
                @Override
                public void onResult(Object[] params) {
                    try {
                        GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt successfully processed at en-server responsecode = " + ((String) params[0]), null);
                        if (GoogleBillingProvider.this.progressListener != null) {
                            GoogleBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, null);
                            GoogleBillingProvider.this.progressListener = null;
                        }
                        BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                        // Unlike the success post, a tracker failure here goes to the outer catch;
                        // the purchase has already been posted as successful by then.
                        GoogleBillingProvider.this.account.getBillingUtil().updateCommerceTracker(transaction.getTransactionId(), transaction.getProviderSku(), "google", "market");
                        GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt transaction posted", null);
                    } catch (Exception e) {
                        GoogleBillingProvider.LOG.error("ENAndroidBilling:google receipt processing failure", e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Starts true and is cleared only for codes other than PREMIUM_PENDING and
                    // SUBSCRIPTION_PENDING.
                    boolean pending = true;
                    try {
                        if (e instanceof BillingException) {
                            ResponseCode errorCode = ((BillingException) e).getErrorCode();
                            if (BillingTransactionManager.isSuccessResponse(errorCode)) {
                                GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt successfully processed at en-server code = " + errorCode, null);
                                BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                            } else if (BillingTransactionManager.isTransientError(errorCode)) {
                                GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt[failure] needs to be resent to en-server code =" + errorCode, null);
                                BillingTransactionManager.startRetryThread(true);
                                GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread", null);
                            } else {
                                if (!(errorCode == ResponseCode.PREMIUM_PENDING || errorCode == ResponseCode.SUBSCRIPTION_PENDING)) {
                                    pending = false;
                                }
                                if (pending) {
                                    GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt[success] but need to sync user info again code =" + errorCode, null);
                                    BillingTransactionManager.getInstance().postSuccessfulPendingTransaction(transaction.getProviderSku());
                                } else {
                                    GoogleBillingProvider.LOG.error("ENAndroidBilling:google receipt failed at en-server code = " + errorCode, e);
                                    GoogleBillingProvider.LOG.debug("ENAndroidBilling:clearing pending transaction", null);
                                    BillingTransactionManager.getInstance().removeTransaction(transaction);
                                    if (GoogleBillingProvider.this.progressListener != null) {
                                        GoogleBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, e);
                                        GoogleBillingProvider.this.progressListener = null;
                                    }
                                    NotificationHelper.notifyPurchaseFailure(Evernote.getAppContext(), GoogleBillingProvider.this.account, e);
                                }
                            }
                        } else {
                            GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt[failure] some other error, needs to be resent to en-server code =" + e, null);
                            BillingTransactionManager.startRetryThread(true);
                            GoogleBillingProvider.LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread", null);
                        }
                    } catch (Exception e2) {
                        GoogleBillingProvider.LOG.error("failure", e);
                    } finally {
                        // The progress UI is always dismissed once the server call has finished
                        if (GoogleBillingProvider.this.progressListener != null) {
                            GoogleBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, null);
                            GoogleBillingProvider.this.progressListener = null;
                        }
                    }
                }
            });
            // Returns as soon as the task is submitted; the result comes through the callbacks
            // above.
            return;
        }
        // Reached only when the signature is missing or empty.
        throw new InvalidTransactionException("no GOOGLE_BILLING_SIGNATURE");
    }

    @Override
    public String getProviderName() {
        return GoogleBillingProvider.class.getSimpleName();
    }

    /**
     * Returns what BillingUtil.invokeService returns for this client; the client's invoke yields
     * true only when consumePurchase returns 0, and false for any other code or any exception.
     */
    public boolean consumeSku(final String sku, final String purchaseToken, final BillingTransaction transaction) throws Exception {
        LOG.debug("ENAndroidBilling:consumeSku trying to consume sku =" + sku, null);
        final Context context = Evernote.getAppContext();
        return BillingUtil.invokeService(context, true, false, new BillingServiceClient() {
            @Override
            public boolean invoke(IInAppBillingService billingService) {
                boolean consumed = true;
                try {
                    GoogleBillingProvider.LOG.debug("ENAndroidBilling:onServiceConnected", null);
                    // The call uses the Play API version from BillingUtil, this app's package name
                    // and the purchase token that identifies the purchase to consume.
                    int response = billingService.consumePurchase(BillingUtil.getPlayStoreApiVersion(), context.getPackageName(), purchaseToken);
                    Consts.ResponseCode resultOk = Consts.ResponseCode.RESULT_OK;
                    // 0 is the Play OK code, the first entry in RESPONSE_MESSAGES.
                    if (response == 0) {
                        GoogleBillingProvider.LOG.debug("ENAndroidBilling:consumeSku call successful for sku = " + sku, null);
                        HashMap<String, String> extras = new HashMap<>();
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                        // The transaction is saved with the manager only after a successful
                        // consume.
                        BillingTransactionManager.getInstance().saveTransaction(transaction);
                    } else {
                        consumed = false;
                        // Logs the numeric code with its name; for example, 8 is logged as
                        // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED.
                        GoogleBillingProvider.LOG.debug("ENAndroidBilling:consumeSku NOT successful for sku = " + sku + " code = " + response + " msg = " + GoogleBillingProvider.getResponseMessage(response), null);
                    }
                } catch (Exception e) {
                    consumed = false;
                    GoogleBillingProvider.LOG.error("ENAndroidBilling:onServiceConnected", e);
                }
                return consumed;
            }
        });
    }
}
