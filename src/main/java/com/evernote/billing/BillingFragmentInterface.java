package com.evernote.billing;

/**
 * A screen part that runs purchases through one billing provider (Google Play, the web store); the
 * deep-link handler checks which one before it starts a purchase.
 */
public interface BillingFragmentInterface {
}
