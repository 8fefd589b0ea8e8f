/*
 * Shares to QQ, or to Qzone when built with isQzone true, through the Tencent open SDK. Within
 * ShareHandler.share, setupSdk creates the Tencent instance, isInstalled looks for the QQ package,
 * prepareData fills a Bundle of SDK keys, and doShare passes that Bundle to shareToQQ with this
 * object as listener. The tencent and params fields carry state between these steps.
 * onActivityResult hands the SDK result back to the listener methods below.
 */
package com.evernote.share.channel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.util.FileUtils2;
import com.evernote.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obnevio.rxbus.RxBus;
import com.obnevio.share.bean.ShareBusBean;
import com.obnevio.voicenote.R;

import java.io.File;

public class QqShare extends ShareHandler implements IUiListener {

    /**
     * Set once in the constructor; when true, prepareData adds cflag 1 to the Bundle.
     */
    private boolean qzone;
    private Bundle params;
    private Tencent tencent;

    public QqShare(boolean isQzone) {
        qzone = isQzone;
    }

    @Override
    protected void setupSdk() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.obnevio.voicenote");
    }

    @Override
    public boolean isInstalled() {
        // tencent stays null until setupSdk runs, so calling this before share() reaches setupSdk
        // gives false.
        if (tencent == null) {
            return false;
        }
        // checks whether the QQ app package is present on the device
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            com.tencent.open.log.SLog.i("openSDK_LOG.SystemUtils", "isQQInstalled true");
            installed = true;
        } catch (PackageManager.NameNotFoundException ex) {
            com.tencent.open.log.SLog.e("openSDK_LOG.SystemUtils", "PackageManager.NameNotFoundException", ex);
            installed = false;
        } catch (Exception ex) {
            com.tencent.open.log.SLog.e("openSDK_LOG.SystemUtils", "Exception", ex);
            installed = false;
        }
        com.tencent.open.log.SLog.i("openSDK_LOG.Tencent", "isQQInstalled() installed=" + installed);
        return installed;
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void prepareData(ShareInfo info) {
        params = new Bundle();
        if (info.isMsgTypeImg()) {
            File imgFile = FileUtils2.saveBitmapAsPng(true, Evernote.getAppContext(), "share_card", info.getBmp());
            // If the PNG could not be saved, the Bundle gets no req_type and no image path.
            if (imgFile != null) {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imgFile.getAbsolutePath());
            }
        }
        else {
            params.putInt("req_type", 1);
            params.putString("title", info.title);
            params.putString("summary",  info.summary);
            params.putString("targetUrl", info.targetUrl);

            // A remote icon URL wins over any local thumbnail; the shared thumbnail file is
            // written only when that URL is empty.
            if(!TextUtils.isEmpty(info.wxMiniAppIcon)){
                params.putString("imageUrl",  info.wxMiniAppIcon);
            }
            else {
                File localFile = null;
                // Both branches go through saveThumbnailFile, which overwrites the file with the
                // bytes given.
                if (info.thumbData == null) {
                    localFile = saveThumbnailFile(createThumbnailBytes());
                } else {
                    localFile = saveThumbnailFile(info.thumbData);
                }
                if (localFile != null) {
                    params.putString("imageLocalUrl",  localFile.getAbsolutePath());
                }
            }
        }
        if (qzone) {
            params.putInt("cflag", 1);
        }
    }

    @Override
    public void onActivityResult(Intent result) {
        com.tencent.open.log.SLog.i("openSDK_LOG.Tencent", "handleResultData() data = null ? " + (result == null) + ", listener = null ? " + false);
        Tencent.handleResultData(result, this);
    }

    @Override
    protected void doShare() {
        // Skips silently if there is no instance, although share() returns earlier in that case
        // because isInstalled is then false.
        if (tencent != null) {
            tencent.shareToQQ(activity, params, this);
        }
    }

    @Override
    public void onCancel() {
        ToastUtils.show(R.string.share_cancel);
    }

    @Override
    public void onComplete(Object response) {
        // Success is posted on the RxBus as a ShareBusBean for its subscribers, and the user then
        // gets a success toast.
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = true;
        RxBus.getDefault().post(shareBusBean);
        ToastUtils.show(R.string.share_success);
        // Only a ProfileSharingActivity host gets this extra callback; other activities see only
        // the bus event and the toast.
        if (activity instanceof ProfileSharingActivity) {
            ((ProfileSharingActivity)activity).onShareSuccess(ShareType.QQ);
        }
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.show(R.string.share_failed);
    }

    @Override
    public void onWarning(int resultCode) {
        LOG.warn(resultCode, null);
    }
}
