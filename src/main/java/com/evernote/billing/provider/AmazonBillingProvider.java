/*
 * Connects Amazon in-app purchasing callbacks to the app's billing transaction store and to
 * submission of receipts to the Evernote server. The constructor registers an observer and, if SKU
 * prices are not yet loaded, asks Amazon for item data; onItemDataResponse turns that data into
 * the account's SKU-to-price map. onPurchaseResponse sorts the purchase outcome, finds the
 * launched transaction, stores the receipt JSON and user id in its extras, and then calls
 * retrySendingBillingInformation. That method reads the same extras back and submits a
 * COMPLETE_AMAZON_PURCHASE market task. The progressListener field is shared by all these
 * callbacks and is cleared once a final step has been reported.
 */
package com.evernote.billing.provider;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.billing.prices.AmazonPrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.AbstractAccount;
import com.evernote.billing.BillingException;
import com.evernote.billing.InAppBillingClient;
import com.evernote.billing.InAppBillingClient.ResponseCode;
import com.evernote.billing.provider.BillingListener.ProgressStep;
import com.evernote.billing.transaction.BillingTransaction;
import com.evernote.billing.transaction.BillingTransaction.BillingState;
import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.market.MarketTaskManager;
import com.evernote.market.MarketTaskManager.MarketTask;
import com.evernote.market.MarketTaskManager.TaskCallback;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.NotificationHelper;
import app.text.TextHelpers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class AmazonBillingProvider implements BillingProvider2 {
    /**
     * Tagged logger built once in the static block, with the simple class name as its tag.
     */
    protected static final TaggedLogger LOG;
    /**
     * Source of the billing util, used for the SKU mapping, the price map and commerce tracking.
     */
    protected AbstractAccount account;
    /**
     * Read by observer and server-task callbacks alike; after a final step is reported the field
     * is set to null, so any later callback for the same purchase skips reporting.
     */
    protected BillingListener progressListener;

    static {
        String simpleName = AmazonBillingProvider.class.getSimpleName();
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Inner class so the Amazon callbacks can reach the outer account and progressListener.
     */
    private class AmazonPurchaseObserver extends BasePurchasingObserver {
        public AmazonPurchaseObserver(Context context) {
            super(context);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            try {
                // On any non-successful status the existing price map is left as it was.
                if (itemDataResponse.getItemDataRequestStatus() != ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    AmazonBillingProvider.LOG.error("getting item data request status not successful", null);
                    return;
                }
                // Keyed by internal SKU: each Amazon SKU is translated through getInternalSku, so
                // if two Amazon SKUs map to one internal SKU, the item iterated last wins.
                HashMap<String, Price> skuToPriceMap = new HashMap<>();
                Iterator<Item> it = itemDataResponse.getItemData().values().iterator();
                while (it.hasNext()) {
                    Item item = it.next();
                    skuToPriceMap.put(AmazonBillingProvider.this.account.getBillingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                }
                // Set only after the loop finishes, so an exception part-way through leaves the
                // old map in place rather than a partial one.
                AmazonBillingProvider.this.account.getBillingUtil().setSkuToPriceMap(skuToPriceMap);
            } catch (Throwable th) {
                AmazonBillingProvider.LOG.error("onItemDataResponse", th);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // Declared outside the try so the catch block can remove it when an
            // InvalidTransactionException aborts the purchase.
            BillingTransaction billingTransaction = null;
            try {
                BillingTransactionManager billingTransactionManager = BillingTransactionManager.getInstance();
                // Goes on when the response exists and either its status is not FAILED or a
                // receipt came with it. A FAILED response with no receipt takes the else branch
                // (END_PROGRESS); a FAILED response with a receipt enters here and ends in the
                // SHOW_WEB_BILLING case below.
                if (purchaseResponse != null && (purchaseResponse.getPurchaseRequestStatus() != PurchaseRequestStatus.FAILED || purchaseResponse.getReceipt() != null)) {
                    if (purchaseResponse.getPurchaseRequestStatus() != PurchaseRequestStatus.SUCCESSFUL) {
                        AmazonBillingProvider.LOG.error("ENAndroidBilling:purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                        // ALREADY_ENTITLED is reported as BILLING_PENDING rather than as an error,
                        // and nothing is sent to the server.
                        if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.ALREADY_ENTITLED) {
                            if (AmazonBillingProvider.this.progressListener != null) {
                                AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.BILLING_PENDING, null);
                                AmazonBillingProvider.this.progressListener = null;
                            }
                            // Stale transactions are pruned on each early exit, so the launched
                            // transaction does not linger.
                            billingTransactionManager.removeStaleTransactions();
                            return;
                        }
                        // Any other non-successful status asks the UI to fall back to web billing;
                        // the fresh Exception serves only as a non-null error argument.
                        if (AmazonBillingProvider.this.progressListener != null) {
                            AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.SHOW_WEB_BILLING, new Exception());
                            AmazonBillingProvider.this.progressListener = null;
                        }
                        billingTransactionManager.removeStaleTransactions();
                        return;
                    }
                    // Debug record of the status, receipt fields, subscription period and user id,
                    // written before the transaction lookup.
                    StringBuilder billingLog = new StringBuilder();
                    billingLog.append("purchaseRequestStatus: ").append(purchaseResponse.getPurchaseRequestStatus());
                    billingLog.append("\nreceipt: ");
                    Receipt receipt = purchaseResponse.getReceipt();
                    if (receipt != null) {
                        billingLog.append("\n   [sku: \"").append(receipt.getSku()).append("\"");
                        billingLog.append(" itemType: ").append(receipt.getItemType());
                        billingLog.append(" token: \"").append(receipt.getPurchaseToken()).append("\"");
                        SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                        if (subscriptionPeriod != null) {
                            billingLog.append(", subscriptionPeriod: ").append(subscriptionPeriod.getStartDate());
                            billingLog.append(" - ").append(subscriptionPeriod.getEndDate());
                        }
                        billingLog.append("]");
                    }
                    billingLog.append("\nuserId: ").append(purchaseResponse.getUserId());
                    AmazonBillingProvider.LOG.debug(new StringBuilder().append("ENAndroidBilling:").append(billingLog).toString(), null);
                    // Find the Amazon transaction that was launched for this purchase
                    BillingTransaction[] transactions = billingTransactionManager.getTransactions();
                    if (transactions != null) {
                        for (BillingTransaction transaction : transactions) {
                            // Picks the first transaction, in the order getTransactions returns
                            // them, that is in PROVIDER_BILLING_LAUNCHED state, was recorded under
                            // this provider's name and has an Evernote SKU that passes isKnownSku.
                            if (transaction.getBillingState() == BillingState.PROVIDER_BILLING_LAUNCHED && transaction.getProviderName().equals(AmazonBillingProvider.this.getProviderName())) {
                                if (EInkGlHelper.isKnownSku(transaction.getEvernoteSku())) {
                                    billingTransaction = transaction;
                                    break;
                                }
                            }
                        }
                    }
                    if (billingTransaction != null) {
                        // State, extras and save all happen before the server call, so the manager
                        // already holds the receipt data when retrySendingBillingInformation reads
                        // it.
                        billingTransaction.setBillingState(BillingState.PENDING_AT_EVERNOTE_SERVER);
                        JSONObject receiptJson = InAppBillingClient.receiptToJson(purchaseResponse.getUserId(), receipt);
                        HashMap<String, String> extras = new HashMap<>();
                        // These two keys must match the ones retrySendingBillingInformation looks
                        // up; a missing or empty value there aborts the transaction.
                        extras.put("amazon_pending_data", receiptJson.toString());
                        extras.put("amazon_user_id", purchaseResponse.getUserId());
                        billingTransaction.setExtras(extras);
                        billingTransactionManager.saveTransaction(billingTransaction);
                        AmazonBillingProvider.LOG.debug("ENAndroidBilling:handleBillingResponse: changed billing state " + billingTransaction.toString(), null);
                    }
                    if (billingTransaction == null) {
                        // A plain Exception, not InvalidTransactionException, so the catch reports
                        // END_PROGRESS with the error but removes no transaction.
                        throw new Exception("Transaction not found");
                    }
                    AmazonBillingProvider.LOG.debug("ENAndroidBilling:sending purchase receipt to en-server", null);
                    if (AmazonBillingProvider.this.progressListener != null) {
                        // The listener is kept, not cleared, because the server-task callbacks
                        // report the final END_PROGRESS.
                        AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.SHOW_PROGRESS, null);
                    }
                    AmazonBillingProvider.this.retrySendingBillingInformation(billingTransaction);
                } else {
                    // Reached for a null response or a FAILED one without a receipt: the UI is
                    // told to end progress and stale transactions are pruned.
                    if (purchaseResponse == null) {
                        AmazonBillingProvider.LOG.error("purchase error from amazon returning: purchaseResponse is null", null);
                    } else if (purchaseResponse.getPurchaseRequestStatus() == null) {
                        AmazonBillingProvider.LOG.error("purchase error from amazon returning: purchaseResponse is null", null);
                    } else {
                        AmazonBillingProvider.LOG.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                    }
                    if (AmazonBillingProvider.this.progressListener != null) {
                        AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, null);
                        AmazonBillingProvider.this.progressListener = null;
                    }
                    billingTransactionManager.removeStaleTransactions();
                }
            } catch (Exception e) {
                try {
                    AmazonBillingProvider.LOG.error("ENAndroidBilling:amazon onPurchaseResponse error,", e);
                    // Only InvalidTransactionException removes the transaction; any other failure
                    // leaves it in the manager.
                    if (e instanceof InvalidTransactionException) {
                        AmazonBillingProvider.LOG.error("ENAndroidBilling:onPurchaseResponse transaction being aborted", e);
                        BillingTransactionManager.getInstance().removeTransaction(billingTransaction);
                        AmazonBillingProvider.LOG.error(new StringBuilder().append("ENAndroidBilling:onPurchaseResponse removed billing transaction:").append(billingTransaction != null ? billingTransaction.toString() : "NULL").toString(), null);
                    }
                    if (AmazonBillingProvider.this.progressListener != null) {
                        AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, e);
                        AmazonBillingProvider.this.progressListener = null;
                    }
                } catch (Exception e2) {
                    AmazonBillingProvider.LOG.error("", e2);
                }
            }
        }
    }

    /**
     * The whole body is wrapped in a Throwable catch, so construction never throws; a failure
     * after the account is assigned leaves the account set but the observer possibly unregistered
     * or no item data requested.
     */
    public AmazonBillingProvider(AbstractAccount account2) {
        try {
            this.account = account2;
            AmazonPurchaseObserver amazonPurchaseObserver = new AmazonPurchaseObserver(Evernote.getAppContext());
            PurchasingManager.registerObserver(amazonPurchaseObserver);
            // Item data is requested only while prices are uninitialized, and only if the SKU
            // mapping is non-empty.
            if (!this.account.getBillingUtil().isSkuPricesInitialized()) {
                // The mapping's keys are what Amazon receives as SKUs; onItemDataResponse maps
                // each returned SKU back through getInternalSku.
                Set<String> evernoteSkus = this.account.getBillingUtil().fetchEvernoteSkuMapping().keySet();
                if (!evernoteSkus.isEmpty()) {
                    PurchasingManager.initiateItemDataRequest(evernoteSkus);
                }
            }
        } catch (Throwable th) {
            LOG.error("AmazonBillingProvider:ctor", th);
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
        String amazonBillingData = extras.get("amazon_pending_data");
        if (TextUtils.isEmpty(amazonBillingData)) {
            throw new InvalidTransactionException("no AMAZON_BILLING_DATA");
        }
        String amazonUserId = extras.get("amazon_user_id");
        if (TextUtils.isEmpty(amazonUserId)) {
            throw new InvalidTransactionException("no AMAZON_USER_ID");
        }
        // Task parameters are passed in the order user id, receipt JSON, transaction.
        MarketTaskManager.getInstance().submit(MarketTask.COMPLETE_AMAZON_PURCHASE, new Object[]{amazonUserId, amazonBillingData, transaction}, new TaskCallback() {
            @Override
            public void onResult(Object[] params) {
                try {
                    if (AmazonBillingProvider.this.progressListener != null) {
                        AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, null);
                        AmazonBillingProvider.this.progressListener = null;
                    }
                    AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server", null);
                    BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                    // Own try so a tracker failure is only logged and does not skip the final log
                    // line.
                    try {
                        AmazonBillingProvider.this.account.getBillingUtil().updateCommerceTracker(UUID.randomUUID().toString(), transaction.getProviderSku(), "amzn", "market");
                    } catch (Throwable th) {
                        AmazonBillingProvider.LOG.error("ignore", th);
                    }
                    AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt transaction posted", null);
                } catch (Exception e) {
                    AmazonBillingProvider.LOG.error("ENAndroidBilling:amazon receipt processing failure", e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Starts true and is cleared only in the last branch, for codes other than the two
                // pending ones.
                boolean pending = true;
                try {
                    if (e instanceof BillingException) {
                        ResponseCode errorCode = ((BillingException) e).getErrorCode();
                        if (BillingTransactionManager.isSuccessResponse(errorCode)) {
                            AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server code = " + errorCode, null);
                            BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                        } else if (BillingTransactionManager.isTransientError(errorCode)) {
                            AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt[failure] needs to be resent to en-server code =" + errorCode, null);
                            BillingTransactionManager.startRetryThread(true);
                            AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread", null);
                        } else {
                            if (!(errorCode == ResponseCode.PREMIUM_PENDING || errorCode == ResponseCode.SUBSCRIPTION_PENDING)) {
                                pending = false;
                            }
                            if (pending) {
                                AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt[success] but need to sync user info again code =" + errorCode, null);
                                BillingTransactionManager.getInstance().postSuccessfulPendingTransaction(transaction.getProviderSku());
                            } else {
                                AmazonBillingProvider.LOG.error("ENAndroidBilling:amazon receipt failed at en-server code = " + errorCode, e);
                                AmazonBillingProvider.LOG.debug("ENAndroidBilling:clearing pending transaction", null);
                                // The transaction is removed here, so it will not be sent again.
                                BillingTransactionManager.getInstance().removeTransaction(transaction);
                                if (AmazonBillingProvider.this.progressListener != null) {
                                    AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, e);
                                    AmazonBillingProvider.this.progressListener = null;
                                }
                                NotificationHelper.notifyPurchaseFailure(Evernote.getAppContext(), AmazonBillingProvider.this.account, e);
                            }
                        }
                    } else {
                        AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt[failure] some other error, needs to be resent to en-server code =" + e, null);
                        BillingTransactionManager.startRetryThread(true);
                        AmazonBillingProvider.LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread", null);
                    }
                } catch (Exception e2) {
                    AmazonBillingProvider.LOG.error("failure", e);
                } finally {
                    // The progress UI is always dismissed once the server call has finished
                    if (AmazonBillingProvider.this.progressListener != null) {
                        AmazonBillingProvider.this.progressListener.onProgress(ProgressStep.END_PROGRESS, null);
                        AmazonBillingProvider.this.progressListener = null;
                    }
                }
            }
        });
    }

    @Override
    public String getProviderName() {
        return AmazonBillingProvider.class.getSimpleName();
    }
}
