/*
 * Sends a password reset as a signed form POST to ResetPasswordJSON.action on the bootstrap
 * service host and returns the server's JSON. The signature is the MD5 hex of the fields joined as
 * lowercase key=value pairs, and it travels in a header added by RegistrationUtil. The session id
 * comes from the cache that VerifyOtpCallable fills for the same recipient. A failed request
 * broadcasts an error and yields an empty JSONObject, never null.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.obnevio.voicenote.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final class ResetPasswordCallable implements Callable<JSONObject> {
    final String recipient;
    final String otp;
    final String password;
    final boolean revokeAllSessions;
    final String twoFactorCode;

    ResetPasswordCallable(String recipient, String otp, String password, boolean revokeAllSessions, String twoFactorCode) {
        this.recipient = recipient;
        this.otp = otp;
        this.password = password;
        this.revokeAllSessions = revokeAllSessions;
        this.twoFactorCode = twoFactorCode;
    }

    @Override
    public JSONObject call() throws Exception {
        String endPoint = "https://" + BootstrapProfileManager.getInstance().getServiceHost() + "/ResetPasswordJSON.action";
        okhttp3.Request.Builder request = RequestUtil.createLocalizedRequest(endPoint);
        okhttp3.FormBody.Builder postBody = new okhttp3.FormBody.Builder();
        String sessionId = SignupHelper.getCachedValue(recipient);
        // Keys are in alphabetical order with no separators; for example otp "1", password "p",
        // recipient "r" and false give "otp=1password=precipient=rrevokeallsessions=false".
        // Changing the order or spelling changes the digest.
        String signatureStr1 = "otp=" + otp + "password=" + password + "recipient=" + recipient + "revokeallsessions=" + String.valueOf(revokeAllSessions);
        if (!TextUtils.isEmpty(sessionId)) {
            // The optional parts are signed only when non-empty, the same condition that adds them
            // to the body below.
            signatureStr1 += "sessionid=" + sessionId;
        }
        if (!TextUtils.isEmpty(twoFactorCode)) {
            signatureStr1 += "twofactorcode=" + twoFactorCode;
        }

        byte[] signatureDigest = EvernoteStoreUtils.md5OfString(signatureStr1);
        String hexSignature = EvernoteStoreUtils.toHexString(signatureDigest);

        // Recipient is left out of the body when empty, but it is always part of the signed
        // string.
        if (!TextUtils.isEmpty(recipient)) {
            postBody.add("recipient", recipient);
        }
        postBody.add("password", password);
        postBody.add("otp", otp);
        postBody.add("revokeAllSessions", String.valueOf(revokeAllSessions));
        if (!StringUtils.isNullOrEmpty(sessionId)) {
            postBody.add("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(twoFactorCode)) {
            postBody.add("twoFactorCode", twoFactorCode);
        }

        RegistrationUtil.addEncodedHeader(request, hexSignature);
        request.method("POST", postBody.build());

        JSONObject ret = null;
        try {
            ret = RequestUtil.requestJson(request.build());
        } catch (Exception e) {
            e.printStackTrace();
            SignupHelper.broadcastResetError(R.string.reset_password_fail);
        }

        // The response is logged only when debug logging is on.
        if (ret != null && AppLocator.features().isDebugLoggingEnabled()) {
            SignupHelper.LOG.info("verify captcha got：" + ret.toString(), null);
        }

        return ret == null ? new JSONObject() : ret;
    }

}
