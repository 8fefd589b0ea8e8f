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
        l.b0.a request = RequestUtil.createLocalizedRequest(endPoint);
        l.r.a postBody = new l.r.a();
        String sessionId = SignupHelper.getCachedValue(recipient);
        String signatureStr1 = "otp=" + otp + "password=" + password + "recipient=" + recipient + "revokeallsessions=" + String.valueOf(revokeAllSessions);
        if (!TextUtils.isEmpty(sessionId)) {
            signatureStr1 += "sessionid=" + sessionId;
        }
        if (!TextUtils.isEmpty(twoFactorCode)) {
            signatureStr1 += "twofactorcode=" + twoFactorCode;
        }

        byte[] signatureDigest = EvernoteStoreUtils.md5OfString(signatureStr1);
        String hexSignature = EvernoteStoreUtils.toHexString(signatureDigest);

        if (!TextUtils.isEmpty(recipient)) {
            postBody.a("recipient", recipient);
        }
        postBody.a("password", password);
        postBody.a("otp", otp);
        postBody.a("revokeAllSessions", String.valueOf(revokeAllSessions));
        if (!StringUtils.isNullOrEmpty(sessionId)) {
            postBody.a("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(twoFactorCode)) {
            postBody.a("twoFactorCode", twoFactorCode);
        }

        RegistrationUtil.addEncodedHeader(request, hexSignature);
        request.f("POST", postBody.c());

        JSONObject ret = null;
        try {
            ret = RequestUtil.requestJson(request.b());
        } catch (Exception e) {
            e.printStackTrace();
            SignupHelper.broadcastResetError(R.string.reset_password_fail);
        }

        if (ret != null && AppLocator.features().isDebugLoggingEnabled()) {
            SignupHelper.LOG.info("verify captcha got：" + ret.toString(), null);
        }

        return ret == null ? new JSONObject() : ret;
    }

}
