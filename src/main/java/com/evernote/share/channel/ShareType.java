/*
 * Lists the share channels, each with a label string, a selector drawable and the string that
 * share() toasts when the channel's app is absent.
 */
package com.evernote.share.channel;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.voicenote.R;

public enum ShareType {

    WECHAT(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments, R.drawable.share_to_moments_selector, R.string.wechat_not_installed_official_notebook),
    /**
     * Reuses the WeChat label, icon and missing-app text.
     */
    WECHAT_FAVORITE(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq, R.drawable.share_to_qq_selector, R.string.qq_not_installed),
    QZONE(R.string.share_to_qzone, R.drawable.share_to_qzone_selector, R.string.qq_not_installed),
    WEIBO(R.string.share_to_weibo, R.drawable.share_to_weibo_selector, R.string.weibo_not_installed),
    /**
     * Zero means no resource. CopyLinkShare, EmailShare and SmsShare always return true from
     * isInstalled, so share() never shows a zero notInstalled with them.
     */
    SMS(0, 0, 0),
    Email(0, 0, 0),
    CopyLink(0, 0, 0);

    @StringRes
    public int desc;
    @DrawableRes
    public int drawableId;
    @StringRes
    public int notInstalled;

    ShareType(@StringRes int name, @DrawableRes int drawable, @StringRes int notInstall) {
        this.desc = name;
        this.drawableId = drawable;
        this.notInstalled = notInstall;
    }
}
