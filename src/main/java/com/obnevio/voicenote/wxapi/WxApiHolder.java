/*
 * Keeps one lazily created WeChat SDK handle for the app and checks whether the WeChat app is
 * installed.
 */
package com.obnevio.voicenote.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.DeviceHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder {

    private static IWXAPI wxApi;

    /**
     * Asks the SDK first and falls back to a package lookup of com.tencent.mm when the SDK says
     * no.
     */
    public static boolean isWxAppAvailable(IWXAPI iwxapi, Context context) {
        boolean wxAppInstalled = iwxapi.isWXAppInstalled();
        if (!wxAppInstalled) {
            wxAppInstalled = DeviceHelper.isPackageInstalled(context, "com.tencent.mm");
        }
        return wxAppInstalled;
    }

    public static IWXAPI getWxApi() {
        // Created on first use with the application context and registered once; later calls reuse
        // the same handle.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }
}
