// Stand-in for the app store's in-app purchasing SDK (not served): no store is reached, every
// request answers unpaid/failed.
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Receives the answers to the requests made through PurchasingManager. */
public abstract class BasePurchasingObserver {
    private final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }
}
