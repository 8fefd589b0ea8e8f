package com.evernote.billing;

/**
 * The client of the app store's purchase service that the app locator hands out (null where the
 * device has none). Purchases go through the account's BillingUtil and its provider.
 */
public interface ENPurchaseServiceClient {
}
