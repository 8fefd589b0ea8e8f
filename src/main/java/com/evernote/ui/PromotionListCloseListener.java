/*
 * Click handler that closes the promotion list activity by finishing it, whichever view was
 * clicked.
 */
package com.evernote.ui;

import android.view.View;

class PromotionListCloseListener implements View.OnClickListener {
    final PromotionListActivity activity;

    PromotionListCloseListener(PromotionListActivity promotionListActivity) {
        this.activity = promotionListActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
