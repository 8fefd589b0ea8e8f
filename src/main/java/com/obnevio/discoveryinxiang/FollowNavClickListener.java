/*
 * Click handler that dispatches by type to static methods of EverHubFollowActivity: type 0 calls
 * onShareClick and type 1 calls onFollowButtonClick, each with target cast to that activity.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

public final class FollowNavClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public FollowNavClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int type2 = this.type;
        // type is fixed at construction, so each instance always triggers the same action.
        if (type2 == 0) {
            EverHubFollowActivity.onShareClick((EverHubFollowActivity) this.target);
        } else if (type2 != 1) {
            throw null;
        } else {
            EverHubFollowActivity.onFollowButtonClick((EverHubFollowActivity) this.target);
        }
    }
}
