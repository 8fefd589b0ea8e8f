/*
 * Handles the answer to the dialog that refreshMarketingPromotionList opens when a fetched
 * promotion list held entries with update links. Those entries were removed from the returned list
 * and kept in a SparseArray keyed by their former index. A positive answer puts them back into
 * that same list object, which the caller may already hold. After either answer, and after a
 * dismissal, the callback's onFailure is invoked if a callback was given.
 */
package com.evernote.promotion;

import android.util.SparseArray;

import com.evernote.auth.PromotionCardOrListReturn;
import com.evernote.util.AppNavigation;

import java.util.List;

final class PromotionListListener implements AppNavigation.NavigationListener {
    final PromotionManager.PromotionCallback callback;
    final SparseArray pendingCards;
    final List promotionList;

    PromotionListListener(SparseArray array, List list, PromotionManager.PromotionCallback promotionCallback) {
        pendingCards = array;
        promotionList = list;
        callback = promotionCallback;
    }

    @Override
    // com.evernote.util.AppNavigation.NavigationListener
    public void onResult(boolean z) {
        if (z) {
            SparseArray array = pendingCards;
            List list = promotionList;
            // SparseArray keys are visited in ascending order, so inserting each entry at its old
            // index rebuilds the original order. For example, entries removed from indices 1 and 3
            // of a five-item list leave three items. Index 1 goes back first, giving four items,
            // then index 3, giving five. A key larger than the current size is skipped instead of
            // throwing.
            if (!(array == null || list == null)) {
                // Put the held-back entries back at their former positions
                for (int i = 0; i < array.size(); i++) {
                    int keyAt = array.keyAt(i);
                    if (keyAt >= 0 && keyAt <= list.size()) {
                        PromotionCardOrListReturn promotionCardOrListReturn = (PromotionCardOrListReturn) array.valueAt(i);
                        if (promotionCardOrListReturn != null) {
                            list.add(keyAt, promotionCardOrListReturn);
                        }
                    }
                }
            }
        }
        // Reached after both a positive and a negative answer, so the caller hears onFailure even
        // when the entries were restored.
        PromotionManager.PromotionCallback promotionCallback = callback;
        if (promotionCallback != null) {
            promotionCallback.onFailure();
        }
    }

    @Override // com.evernote.util.AppNavigation.NavigationListener
    public void onDismissed() {
        PromotionManager.PromotionCallback promotionCallback = callback;
        if (promotionCallback != null) {
            promotionCallback.onFailure();
        }
    }
}
