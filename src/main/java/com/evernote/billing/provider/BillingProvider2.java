package com.evernote.billing.provider;

import com.evernote.billing.transaction.BillingTransaction;

/** Sends a store's purchase receipts to the service, for one account. */
public interface BillingProvider2 {

    void retrySendingBillingInformation(BillingTransaction transaction) throws Exception;

    String getProviderName();

    /** Sends a pending transaction again (the retry thread of BillingTransactionManager). */
    default void sendTransaction(BillingTransaction transaction) throws Exception {
        retrySendingBillingInformation(transaction);
    }
}
