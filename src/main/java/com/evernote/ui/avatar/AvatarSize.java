package com.evernote.ui.avatar;

import android.content.res.Resources;

/** Square avatar sizes, in dp, and their pixel sizes on this device. */
public enum AvatarSize {
    SMALL(24),
    MEDIUM(32),
    LARGE(40),
    XLARGE(96);

    private final int dp;

    AvatarSize(int dp) {
        this.dp = dp;
    }

    public int getWidthPx() {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getHeightPx() {
        return getWidthPx();
    }
}
