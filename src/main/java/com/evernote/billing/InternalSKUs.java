package com.evernote.billing;

/** The app's own names of the subscriptions it sells, whatever the store calls them. */
public final class InternalSKUs {

    public static final String[] ALL_SKUS = {"plus_1mon", "plus_1year", "premium_1mon", "premium_1year"};

    private InternalSKUs() {
    }
}
