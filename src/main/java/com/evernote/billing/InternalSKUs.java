package com.evernote.billing;

/**
 * The app's own names for the subscriptions it sells, the ones that the deep links, the web price
 * table and the service level checks map to: a service level and a period each.
 */
public final class InternalSKUs {
    public static final String[] ALL_SKUS = {
            "plus_1mon", "plus_1year", "premium_1mon", "premium_1year", "pro_one_1mon", "pro_one_1year"
    };

    private InternalSKUs() {
    }
}
