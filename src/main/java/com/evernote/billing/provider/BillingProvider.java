package com.evernote.billing.provider;

/** The store that sells the upgrade on this device. */
public enum BillingProvider {
    GOOGLE,
    AMAZON,
    WEB
}
