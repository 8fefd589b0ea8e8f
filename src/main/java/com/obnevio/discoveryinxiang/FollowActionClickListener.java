/*
 * Click handler whose type selects an action on an EverHubFollowActivity target: type 0 finishes
 * it and type 1 refreshes its list through the static refreshList.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

public final class FollowActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public FollowActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // target is cast on use, so for types 0 and 1 it must be an EverHubFollowActivity.
        switch (this.type) {
            case 0:
                ((EverHubFollowActivity) this.target).finish();
                return;
            case 1:
                EverHubFollowActivity.refreshList((EverHubFollowActivity) this.target);
                return;
            default:
                throw null;
        }
    }
}
