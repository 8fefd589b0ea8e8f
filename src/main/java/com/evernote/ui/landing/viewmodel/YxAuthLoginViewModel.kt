/*
 * Signs in with an authorization code. loginWithAuthCode hashes the code, the session's consumer
 * key and secret, the device identifier and description and a salt into an MD5 hex digest. It
 * posts all of them, with that digest as "sn", to the SSO login path under the common base URL and
 * hands the reply to a LoginCallback. The callback reports the reply's authenticationToken with
 * true, or an empty token with false.
 */
package com.evernote.ui.landing.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import app.http.HttpManager
import net.melsatia.TextResponseCallback
import com.evernote.client.EvernoteSession
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.CommonUtils
import com.evernote.util.condition.UserAgentInterceptor
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {

    fun loginWithAuthCode(authCode: String, callback: (token: String, success: Boolean) -> Unit) {
        val deviceIdentifier = DeviceHelper.getDeviceIdentifier()
        val deviceDescription = DeviceHelper.getDeviceDescription()
        var md5 = ""
        // "sn" is the MD5 hex digest of the request fields followed by a salt
        val source = authCode +
                EvernoteSession.getConsumerKey() +
                EvernoteSession.getConsumerSecret() +
                deviceIdentifier +
                deviceDescription +
                "YOUR_SN_SALT"
        if (!TextUtils.isEmpty(source)) {
            try {
                val bytes = MessageDigest.getInstance("MD5").digest(source.toByteArray())
                val sb = StringBuilder()
                bytes.forEach {
                    // Masking with 0xFF turns the signed byte into 0..255, and a one-digit hex
                    // gets a leading zero, so each byte gives exactly two characters: byte -1
                    // becomes "ff", byte 10 becomes "0a", and the 16-byte digest becomes 32
                    // characters.
                    val hex = Integer.toHexString(it.toInt() and 0xFF)
                    val result = if (hex.length == 1) "0$hex" else hex
                    sb.append(result)
                }
                md5 = sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }

        val request = HttpManager.getInstance().newPostRequest()
        request.setUrl("${CommonUtils.getBaseUrl()}/third/auth/v1/sso/login")
        request.addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
        request.addParam("code", authCode)
        request.addParam("consumerKey", EvernoteSession.getConsumerKey())
        request.addParam("consumerSecret", EvernoteSession.getConsumerSecret())
        request.addParam("deviceIdentifier", deviceIdentifier)
        request.addParam("deviceDescription", deviceDescription)
        request.addParam("sn", md5)
        request.execute(LoginCallback(callback))
    }

    /**
     * A reply that is not JSON, a missing or empty token and a failed request all end in
     * callback("", false); only a non-empty authenticationToken reports success.
     */
    private class LoginCallback(private val callback: (token: String, success: Boolean) -> Unit) :
        TextResponseCallback() {
        override fun onSuccess(statusCode: Int, response: String) {
            try {
                val json = JSONObject(response)
                val token = json.optString("authenticationToken")
                if (token.isNotEmpty()) {
                    callback(token, true)
                } else {
                    callback("", false)
                }
            } catch (throwable: Throwable) {
                callback("", false)
            }
        }

        override fun onFailure(statusCode: Int, error: String) {
            callback("", false)
        }
    }
}
