// Stand-in for the app store's in-app purchasing SDK (not served): no store is reached, every
// request answers unpaid/failed.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/** Sends requests to the store; here no store answers, so an item data request fails. */
public final class PurchasingManager {
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /** Answers on the main thread with FAILED and no items. */
    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver target = observer;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onItemDataResponse(
                    new ItemDataResponse(requestId, ItemDataResponse.ItemDataRequestStatus.FAILED, Collections.<String, Item>emptyMap())));
        }
        return requestId;
    }
}
