/*
 * Checks a one-time password by posting recipient, OTP and a timestamp to PreResetPassword.action,
 * with an MD5 hex signature in a header. Any non-empty sessionId in the reply is cached under the
 * recipient, and ResetPasswordCallable later reads it for both its body and its signature. A
 * failure broadcasts an error and returns an empty JSONObject.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.obnevio.voicenote.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

final class VerifyOtpCallable implements Callable<JSONObject> {

    final String recipient;
    final String otp;

    VerifyOtpCallable(String recipient, String otp) {
        this.recipient = recipient;
        this.otp = otp;
    }

    @Override
    public JSONObject call() throws Exception {
        okhttp3.Request.Builder request = RequestUtil.createLocalizedRequest("https://" + BootstrapProfileManager.getInstance().getServiceHost() + "/PreResetPassword.action");
        okhttp3.FormBody.Builder postBody = new okhttp3.FormBody.Builder();
        String sessionId = SignupHelper.getCachedValue(recipient);
        long currTimeStamp = System.currentTimeMillis();
        // Signed string example: otp "1", recipient "r", session "s", time T gives
        // "otp=1recipient=rsessionid=stimestamp=T". The same T is sent as timeStamp.
        String signatureStr1 = "otp=" + otp + "recipient=" + recipient;
        if (!TextUtils.isEmpty(sessionId)) {
            signatureStr1 += "sessionid=" + sessionId ;
        }
        byte[] signatureDigest = EvernoteStoreUtils.md5OfString(signatureStr1 + "timestamp=" + currTimeStamp);
        String hexSignature = EvernoteStoreUtils.toHexString(signatureDigest);

        if (!TextUtils.isEmpty(sessionId)) {
            postBody.add("sessionId", sessionId);
        }
        // Empty otp or recipient are left out of the body but still go into the signed string.
        if (!TextUtils.isEmpty(otp)) {
            postBody.add("otp", otp);
        }
        postBody.add("timeStamp", currTimeStamp + "");
        if (!TextUtils.isEmpty(recipient)){
            postBody.add("recipient", recipient);
        }

        RegistrationUtil.addEncodedHeader(request, hexSignature);
        request.method("POST", postBody.build());

        JSONObject ret = null;
        try {
            ret = RequestUtil.requestJson(request.build());
        } catch (Exception e){
            e.printStackTrace();
            // Failure sends the mobile_otp_verify_fail broadcast and falls through to an empty
            // result.
            SignupHelper.broadcastResetError(R.string.mobile_otp_verify_fail);
        }
        // Every response is logged, with no debug-logging check.
        if (ret != null) {
            SignupHelper.LOG.info("verify captcha got：" + ret.toString(), null);
        }
        if (ret != null && ret.has("sessionId")) {
            String temp = ret.optString("sessionId");
            // Only a non-empty sessionId replaces the cached one; otherwise the earlier value
            // stays.
            if (!TextUtils.isEmpty(temp)) {
                sessionId = temp;
                SignupHelper.cacheValue(recipient, sessionId);
            }
        }

        return ret == null ? new JSONObject() : ret;
    }
}
