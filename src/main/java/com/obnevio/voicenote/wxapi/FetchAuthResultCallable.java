/*
 * Turns the authToken of a code-200 QR-code poll answer into an authentication result, for
 * WechatLoginManager.fetchAuthResult. It reads content.authToken from that answer and builds a
 * user store client for the account's user store URL. It then returns the BlobValue that
 * buildAuthenticationResultByAuthToken gives for the token.
 */
package com.obnevio.voicenote.wxapi;

import android.text.TextUtils;

import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.auth.BlobValue;
import com.evernote.auth.UserStoreClient;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

class FetchAuthResultCallable implements Callable {
    
    final JSONObject response;
    
    FetchAuthResultCallable(WechatLoginManager loginManager, JSONObject response) {
        this.response = response;
    }
    
    @Override
    public Object call() throws Exception {
        JSONObject content = response.optJSONObject("content");
        String authToken = content.optString("authToken");
        UserStoreClient client = null;
        BlobValue result = null;
        // The logged-in account's user store URL is used first; an empty one falls back to the
        // bootstrap profile's service host.
        String serviceHost = AppLocator.accountManager().getAccount().getInfo().getUserStoreUrl();
        if (TextUtils.isEmpty(serviceHost)) {
            serviceHost = BootstrapProfileManager.getInstance().getServiceHost();
        }
        File authDirOutput = null;
        // If the files path cannot be read, the error is logged and a null directory is passed on
        // to the client factory.
        try {
            authDirOutput = new File(AppLocator.file().getFilesPath());
        } catch (Exception e) {
            WechatLoginManager.getLogger().error("BaseSession" + "::" + "error" + e.toString(), null);
        }
        try {
            client = EvernoteStoreUtils.createDefaultUserStoreClient(serviceHost, authDirOutput);
        } catch (TTransportException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            result = client.buildAuthenticationResultByAuthToken(authToken);
        } catch (AppFeedbackInfo e) {
            e.printStackTrace();
            throw e;
        } catch (ContentDecodeException e) {
            e.printStackTrace();
            throw e;
        } catch (EdamNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (TException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }
}
