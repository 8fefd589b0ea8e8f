/*
 * Runs slow billing work on a small pool of daemon threads: looking up a pending purchase's
 * transaction id and sending Google or Amazon purchase receipts to the Evernote service. Callers
 * pass a MarketTask, an Object array whose layout depends on the task, and a TaskCallback. submit
 * queues the work, runTask dispatches on the task and calls onResult, and any throwable from the
 * task or from onResult reaches onError. Callbacks from queued work run on a pool thread, not the
 * caller's thread. A shared instance comes from getInstance.
 */
package com.evernote.market;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.billing.BillingException;
import com.evernote.billing.InAppBillingClient;
import com.evernote.billing.provider.GoogleBillingProvider;
import com.evernote.billing.transaction.BillingTransaction;
import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import app.text.TextHelpers;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * this class is intended as an asynchronous task manager for interactions between the Android Client and the Android Market
 * such as expensive calls like getting a pending purchase in progress and processing an amazon receipt
 */
public final class MarketTaskManager {
    protected static final TaggedLogger LOG;
    /**
     * Used only to number thread names; it is incremented each time the factory creates a thread.
     */
    protected long threadCount = 0;
    private ThreadPoolExecutor executor;

    static {
        String simpleName = MarketTaskManager.class.getSimpleName();
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * onResult receives a task-specific array, or null for COMPLETE_AMAZON_PURCHASE; onError
     * receives the failure, wrapped as an Exception when needed.
     */
    public static interface TaskCallback{
        void onResult(Object [] objs);
        void onError(Exception exception);
    }

    public enum MarketTask{
        INVALID(-1),
        GET_EVERNOTE_BILLING_TRANSACTION_ID(1),
        COMPLETE_GOOGLE_PURCHASE(2),
        COMPLETE_AMAZON_PURCHASE(3),
        INITIALIZE_BILLING_PROVIDER(7);

        private int mTaskId;

        private MarketTask(int taskId){
            mTaskId = taskId;
        }

        public int getValue(){
            return mTaskId;
        }

        public static MarketTask fromInt(int code){
            for(MarketTask task : MarketTask.values()){
                if(task.getValue() == code){
                    return task;
                }
            }
            // An id with no matching constant, such as 4, throws here; -1 returns INVALID.
            throw new RuntimeException("invalid task id");

        }
    }
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialization; the constructor
         * stays public, so other instances with their own pools can still be made.
         */
        final static MarketTaskManager INSTANCE = new MarketTaskManager();
    }

    public static MarketTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public MarketTaskManager() {

        // With zero core threads, work waits in this 100-slot fair queue and one worker drains it.
        // More threads, up to three, start only when the queue is full, and a submission beyond
        // that is rejected, which submit reports through onError. Idle threads end after 60
        // seconds.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100,true);
        this.executor = new ThreadPoolExecutor(0,3,60, TimeUnit.SECONDS, queue,new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {

                Thread t = new Thread(r);
                // Daemon threads do not keep the process alive.
                t.setDaemon(true);
                t.setName(TextHelpers.newBuilderWith("TaskManagerPool-").append(threadCount++).toString());
                return t;
            }
        });
    }

    /**
     * Expected params: GET_EVERNOTE_BILLING_TRANSACTION_ID takes {productId String, userId
     * Integer}; COMPLETE_GOOGLE_PURCHASE takes {purchaseData, dataSignature, BillingTransaction};
     * COMPLETE_AMAZON_PURCHASE reads the receipt at index 1 and the BillingTransaction at index 2.
     * A wrong type, a null Integer or a short array throws, and the failure goes to onError.
     */
    protected void runTask(final MarketTask task, final Object[] params, final  TaskCallback callback)throws Exception{
        Context context = Evernote.getAppContext();
        switch(task){
            case GET_EVERNOTE_BILLING_TRANSACTION_ID:{
                LOG.debug("MarketTaskManager:calling "+ task,null);
                String productId = (String) params[0];
                int userId = (int) params[1];
                long startTime = System.nanoTime();
                AbstractAccount abstractAccount = AppLocator.accountManager().getAccount(userId);
                String evernoteBillingId = InAppBillingClient.getPendingPurchaseTxnId(context,abstractAccount.getSessionInfo(),productId);
                long endTime = System.nanoTime();
                // Nanoseconds divided by 1,000,000 give milliseconds; for example, 2,500,000,000
                // ns logs as 2500.
                long totalTime = (endTime-startTime)/1000000;
                LOG.debug("MarketTaskManager:called "+task+" result = " + evernoteBillingId + " time =" + totalTime,null);
                callback.onResult(new Object[]{evernoteBillingId});
            }
            break;
            case COMPLETE_GOOGLE_PURCHASE:{

                LOG.debug("MarketTaskManager:calling " + task,null);

                String purchaseData = (String) params[0];
                String dataSignature = (String) params[1];
                BillingTransaction billingTransaction = (BillingTransaction) params[2];
                int userId = billingTransaction.getUserId();
                AbstractAccount abstractAccount = AppLocator.accountManager().getAccount(userId);
                String sku = billingTransaction.getProviderSku();
                final HashMap<String, String> extras = billingTransaction.getExtras();
                final boolean consumptionRequired;
                if (extras != null){
                    // Consumption is needed only when the transaction's extras contain this key;
                    // missing extras count as no consumption.
                    consumptionRequired = extras.containsKey("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                }else{
                    consumptionRequired = false;
                }

                if (consumptionRequired) {
                    LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consuming sku:" + sku,null);
                    if (!((GoogleBillingProvider)abstractAccount.getBillingUtil().getBillingProvider()).consumeSku(sku,purchaseData, billingTransaction)){
                        LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: sku: " + sku + " not consumed",null);
                      // A failed consume aborts the task before the receipt is sent, so onError
                      // fires and the purchase is not reported.
                      throw new Exception("try consuming sku later");
                    }else{

                        // After a successful consume the flag is removed and the transaction
                        // saved, so running the task again with the saved transaction skips
                        // consumption.
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                        BillingTransactionManager.getInstance().saveTransaction(billingTransaction);
                        TextHelpers.logConcatError("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consumed sku: ", sku,LOG,null);
                    }
                }

                // In continuous-integration or development builds, a file named stopafterpurchase
                // under the app root makes the task fail after consumption but before the receipt
                // is sent.
                if ((ReleaseProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration() || ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment()) && (TextHelpers.fileExists(AppLocator.file().getRootPath()+"/stopafterpurchase"))){
                    LOG.info("ENAndroidBilling:completePurchase:stopping after successful google purchase, kill the app or make wifi offine,or just wait",null);
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
                }

                if (abstractAccount != null) {
                    long startTime = System.nanoTime();
                    JSONObject obj = InAppBillingClient.processGoogleReceipt(context, abstractAccount.getSessionInfo(), purchaseData, dataSignature);
                    long endTime = System.nanoTime();
                    long totalTime = (endTime-startTime)/1000000;
                    LOG.debug("MarketTaskManager:called "+task+" time =" + totalTime,null);
                    String responseTd = obj.optString("responseCode");
                    TextHelpers.logAppended(TextHelpers.newBuilderWith("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: responseCode = "), responseTd==null?"null":responseTd, LOG, null);
                    // The callback gets a one-element array holding the responseCode string from
                    // the server's JSON reply.
                    callback.onResult(new Object[]{responseTd});
                } else {
                    LOG.error("Account is null, user may be logged out, let's try again later",null);
                    // A null account fails the task with a SYSTEM_ERROR BillingException, which
                    // reaches onError.
                    throw new BillingException(InAppBillingClient.ResponseCode.SYSTEM_ERROR);
                }
            }
            break;
            case  COMPLETE_AMAZON_PURCHASE:{

                LOG.debug("MarketTaskManager:calling "+task,null);
                // The same test switch stops the Amazon path before any receipt is sent.
                if ((ReleaseProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration() || ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment()) && (TextHelpers.fileExists(AppLocator.file().getRootPath()+"/stopafterpurchase"))){
                    LOG.info("ENAndroidBilling:completePurchase:stopping after successful amazon purchase, kill the app or make wifi offine,or just wait",null);
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
                }
                String receipt = (String) params[1];
                BillingTransaction bt = (BillingTransaction) params[2];
                LOG.debug("ENAndroidBilling:PROCESS_AMAZON_RECEIPT: processing amazon receipt for " + bt.toString() ,null);
                long startTime = System.nanoTime();
                AbstractAccount acct = AppLocator.accountManager().getAccount(bt.getUserId());
                if (acct != null) {
                    InAppBillingClient.processAmazonReceipt(context,acct.getSessionInfo(),receipt);
                } else {
                    LOG.error("Account is null, user may be logged out, let's try again later",null);
                    throw new BillingException(InAppBillingClient.ResponseCode.SYSTEM_ERROR);
                }

                long endTime = System.nanoTime();
                long totalTime = (endTime-startTime)/1000000;
                LOG.debug("MarketTaskManager:called "+task+" time =" + totalTime,null);
                // Success carries no result data, so onResult gets null.
                callback.onResult(null);
            }
            break;
            default:{
                // Any task without a case here throws, and submit's runnable passes that to
                // onError.
                throw new Exception("could not find task:"+task);
            }
        }
    }

    public void submit(final MarketTask task, final Object [] params,final TaskCallback callback){
        // INVALID is refused at once on the caller's thread with an exception, not through the
        // callback.
        if (task == MarketTask.INVALID){
            throw new IllegalArgumentException("invalid param");
        }

        try{
            LOG.debug("MarketTaskManager:calling task "+task,null);
            executor.submit(new Runnable(){
                @Override
                public void run() {
                    try{
                        // onResult is called inside this try, so an exception thrown by the
                        // callback itself also ends in onError.
                        runTask(task,params,callback);

                    }catch(Throwable t){

                        LOG.error(TextHelpers.newBuilderWith("MarketTaskManager:exception calling task ").append(task).toString(),t);
                        try{
                            // Errors that are not Exceptions, such as OutOfMemoryError, are
                            // wrapped so onError always receives an Exception.
                            if(t instanceof Exception){
                                callback.onError((Exception)t);
                            }else{
                                callback.onError(new Exception(t));
                            }
                        }catch(Exception e){
                            // An exception from onError is only logged, so the pool thread keeps
                            // running.
                            LOG.error("MarketTaskManager:",e);
                        }

                    }
                }
            });

        }catch(Exception e){
            // Covers submission failures such as a full queue and pool; in that case onError runs
            // on the caller's thread.
            LOG.error("MarketTaskManager:exception submitting",e);
            try{
                callback.onError(e);
            }catch(Exception ex){
                LOG.error("MarketTaskManager:",ex);
            }

        }


    }

}
