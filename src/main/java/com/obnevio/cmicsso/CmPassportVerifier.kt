/*
 * Posts a verification token to the service's cmpassport verify endpoint and keeps the login
 * fields from a successful answer. verifyToken drives the flow: requestVerification builds the URL
 * with buildServerUrl, fills and signs a JSON body, posts it, and returns an empty JSONObject on
 * any exception. The three getters read whatever the last successful verifyToken call stored.
 * Until such a call they return an empty string and false, and a later failed call leaves earlier
 * values in place. The call is blocking, hence the note to run it off the main thread.
 */
package com.obnevio.cmicsso

import app.channel.reader.util.ChannelReader
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapProfileManager as Login
import com.evernote.util.AppLocator as Global
import com.evernote.util.RequestUtil as JSONUtil
import com.obnevio.voicenote.wxapi.WechatLoginManager
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class CmPassportVerifier {

    private var authToken: String = ""
    private var twoFactorHint: String = ""
    private var twoFactorEnabled = false

    /**
     * Uses the logged-in account's service host if there is one, otherwise the bootstrap profile's
     * host, and prefixes the service scheme in both cases.
     */
    private fun buildServerUrl(): String {
        val box = Global.accountManager().account
        return if (box.isLoggedIn()) "${EvernoteService.getServiceScheme()}${Global.accountManager().account.info().serviceHost}"
               else "${EvernoteService.getServiceScheme()}${Login.getInstance().serviceHost}"
    }

    private fun requestVerification(token: String): JSONObject = try {
        val request = JSONUtil.createLocalizedRequest("${buildServerUrl()}/third/auth/v1/cmpassport/verify")
        val body = JSONObject().apply {
            put("verificationToken", token)
            put("platform", "ANDROID")
            put("referralCode", ChannelReader.getChannel(Evernote.getAppContext(), "No_Channel"))
            // Runs after the three fields are put, so signRequest sees the complete body.
            WechatLoginManager.signRequest(this)
        }
        request.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
        JSONUtil.requestJson(request.build())
    } catch (e: Exception) {
        e.printStackTrace()
        JSONObject()
    }

    /**
     * 耗时操作请放在子线程
     */
    fun verifyToken(token: String) {
        try {
            val result = requestVerification(token)
            val code = result.optString("responseCode")
            // Only these two codes update state; any other code, including "", leaves the previous
            // token and two-factor values untouched.
            if (code == "AUTH_SUCCESS_LOGIN_SUCCESS" || code == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val data = result.optJSONObject("loginSuccessResponseData")
                // A missing loginSuccessResponseData object falls back to "" and false for all
                // three fields.
                authToken = data?.optString("authToken") ?: ""
                twoFactorEnabled = data?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = data?.optString("twoFactorHint") ?: ""
                data?.optLong("currentTime")
                data?.optLong("expiration")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAuthToken() = authToken

    fun isTwoFactorEnabled() = twoFactorEnabled

    fun getTwoFactorHint() = twoFactorHint
}
