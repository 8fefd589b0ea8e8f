// Stand-in for the QQ connect SDK (not served): no QQ app answers, so a share ends in an
// error and a result carries nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** The app's QQ client. */
public class Tencent {
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /** No QQ app takes the share: the listener hears an error at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", null));
    }

    /** No QQ app signs the user in: the listener hears an error at once; 0 says the login ended. */
    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", null));
        return 0;
    }

    /** A result that no QQ app made carries nothing to hand on; false says none was handled. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
