// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in with the number of the SIM card, through the carrier. */
public class AuthnHelper {
    /** The result code of a sign-in that found no carrier network to ask. */
    static final String NO_NETWORK = "200022";

    private static AuthnHelper instance;
    private AuthThemeConfig authThemeConfig;
    private LoginPageInListener pageInListener;

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void setPageInListener(LoginPageInListener listener) {
        pageInListener = listener;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        authThemeConfig = config;
    }

    public AuthThemeConfig getAuthThemeConfig() {
        return authThemeConfig;
    }

    /** networkType 0: no mobile data to sign in over. */
    public JSONObject getNetworkType(Context context) {
        return result("networkType", 0);
    }

    /** Ends at once without a token and without showing the sign-in page. */
    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        listener.onGetTokenComplete(requestCode, result("resultCode", NO_NETWORK));
    }

    private static JSONObject result(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
