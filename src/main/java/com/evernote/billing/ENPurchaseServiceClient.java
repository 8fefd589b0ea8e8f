package com.evernote.billing;

/**
 * The client of the app store's purchase service that the app locator hands out (null where the
 * device has none). Purchases go through the account's BillingUtil and its provider.
 */
public interface ENPurchaseServiceClient {

    /** The notebook belongs to a shared space (whose plan sets its quota). */
    boolean isVelviTraNotebook(String notebookGuid);

    /** The QuotaFlags limits that the space's notebook reached (refresh asks the service again). */
    int getLimitFlags(String notebookGuid, boolean refresh);
}
