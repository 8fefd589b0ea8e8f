/*
 * Asks the discovery service whether the signed-in user is new and remembers the answer per user,
 * so once the server has said no, later checks finish locally without a request. checkFreshman
 * reads the token, opens a preference file named after the user id, and either returns early or
 * sends a GET whose reply is parsed, stored and passed to the callback.
 */
package com.obnevio.discoveryinxiang.pagemanager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.Prefs;
import com.evernote.util.AppLocator;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;

import app.text.TextHelpers;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.GetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshmanChecker {

    public interface FreshmanCallback{
        public void onFreshmanResult(boolean isFreshman);
        public void onRequestFailed();
    }

    /**
     * Per-user preferences opened by checkFreshman and written again by the response handler after
     * checkFreshman has returned.
     */
    private SharedPreferences prefs;

    public FreshmanChecker(){

    }

    public void checkFreshman(final FreshmanCallback callback){

        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // no token available; the request goes out with an empty one
        }


        prefs = Prefs.getPrefsFileByName("pref_freshman_checker" + AppLocator.accountManager().getAccount().getInfo().getUserId());
        // Defaults to true, so a user with no stored answer is asked about every time until the
        // server reports false.
        boolean isFreshman = prefs.getBoolean("pref_key_is_freshman", true);
        // In this early exit the callback, which is cast to PreviewNoteWebActivity here, has its
        // cover hidden, and neither callback method is called.
        if (!isFreshman){
            // 如果已经从接口确认过自己不是新用户，则不再显示遮挡
            ((PreviewNoteWebActivity)callback).setCoverVisible(false);
            return;
        }

        String hostUrl = AppLocator.accountManager().getAccount().getInfo().getServiceUrl();
        // With no service URL nothing is sent and the callback hears nothing.
        if (TextUtils.isEmpty(hostUrl)){
            return;
        }

        GetRequestBuilder getRequestBuilder = HttpManager.getInstance().newGetRequest();
        getRequestBuilder.setUrl(hostUrl + "/third/discovery/client/restful/public/blog-user/freshman");
        getRequestBuilder.addHeader("auth", authToken);
        getRequestBuilder.execute(new TextResponseCallback() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                if (callback != null){
                    callback.onRequestFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseBody) {
                JSONObject rspData = null;
                try {
                    rspData = new JSONObject(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable body is reported through onRequestFailed.
                if (rspData == null) {
                    if (callback != null){
                        callback.onRequestFailed();
                    }
                    return;
                }
                // optBoolean yields false when the field is missing, so such a reply is stored as
                // not new and ends all later requests for this user.
                boolean isNewUser = rspData.optBoolean("isFreshman");
                TextHelpers.putBooleanPref(prefs, "pref_key_is_freshman", isNewUser);

                if (callback != null){
                    callback.onFreshmanResult(isNewUser);
                }
            }
        });
    }

}
