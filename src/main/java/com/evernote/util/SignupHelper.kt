/*
 * Supports phone-number signup and password reset. It sends one-time-password requests over HTTP
 * and caches the returned session id per recipient for getCachedValue. It wraps verification and
 * reset requests in lazy RxJava Singles. It also checks login results for phone-not-found identity
 * states, matches phone numbers against a prefix pattern, and checks mobile and password input,
 * reporting problems by setting the activity's msDialogMessage. A failed send is announced with a
 * reset-password result broadcast.
 */
package com.evernote.util

import com.evernote.util.AppLocator as GlobalServices
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.client.analytics.EventTracker2
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.render.EvernoteStoreUtils as HashUtil
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.helper.DeviceHelper
import com.evernote.auth.IdentityStatus
import com.evernote.auth.LoginInfo
import com.obnevio.voicenote.R
import io.reactivex.Single
import okhttp3.FormBody
import org.json.JSONObject
import java.util.regex.Pattern

object SignupHelper {
    @JvmField
    val LOG: TaggedLogger

    /**
     * Assigned at the start of every validatePassword call, before any format call below reads it.
     */
    private lateinit var pluralsFormatter: PluralFormatter

    /**
     * Maps each recipient to the session id from its last successful send; a plain HashMap with no
     * locking, written on whatever thread runs the send Single.
     */
    private val valueCache = java.util.HashMap<String, String>()

    init {
        val simpleName = SignupHelper::class.java.simpleName
        LOG = TaggedLogger(simpleName, null)
    }

    @JvmStatic
    fun broadcastResetError(errorMsgRes: Int) {
        // Receivers get status 0 and, under "error", the resolved text of errorMsgRes rather than
        // the resource id.
        val intent = Intent("com.obnevio.voicenote.action.RESET_PASSWORD_RESULT")
        intent.putExtra("status", 0)
        intent.putExtra("error", Evernote.getAppContext().getString(errorMsgRes))
        Evernote.getAppContext().sendBroadcast(intent)
    }

    @JvmStatic
    fun cacheValue(key: String, value: String) {
        valueCache[key] = value
    }

    @JvmStatic
    fun getCachedValue(key: String): String {
        // An empty cache and a missing key both give an empty string; empty ids are never stored,
        // because sendOneTimePassword checks before caching.
        return if ((valueCache.size == 0)) ""
        else valueCache[key] ?: ""
    }

    /** The name the bound-phone screen uses for [sendOneTimePassword]. */
    @JvmStatic
    fun sendSmsCode(recipient: String, voice: Boolean, byUsername: Boolean): Single<JSONObject> =
        sendOneTimePassword(recipient, voice, byUsername)

    /**
     * 发送验证码
     */
    @JvmStatic
    fun sendOneTimePassword(recipient: String, voice: Boolean, byUsername: Boolean): Single<JSONObject> {
        // Nothing is sent until the Single is subscribed, and the request then runs on the
        // subscribing thread.
        return Single.fromCallable<JSONObject> {
            // The URL is https plus the bootstrap profile's service host plus the
            // SendOneTimePassword.action path.
            val req = RequestUtil.createLocalizedRequest(StringBuilder("https://").append(BootstrapProfileManager.getInstance().serviceHost).append("/SendOneTimePassword.action").toString())
            val formEncodingBuilderNonOpMd5 = FormBody.Builder()
            formEncodingBuilderNonOpMd5.add("recipient", recipient)
            formEncodingBuilderNonOpMd5.add("recipientType", if (byUsername) "username" else "phonenumber")
            // The channel is chosen by the field name, voiceotp or textotp, which is sent with an
            // empty value.
            formEncodingBuilderNonOpMd5.add(if (voice) "voiceotp" else "textotp", "")
            // The header carries the hex MD5 of "recipient=", the recipient, then "voiceotp=" or
            // "textotp=", with no separator; for recipient 13800000000 and voice false the hashed
            // text is recipient=13800000000textotp=.
            RegistrationUtil.addEncodedHeader(req, HashUtil.toHexString(HashUtil.md5OfString(StringBuilder("recipient=$recipient")
                    .append(if (voice) "voiceotp=" else "textotp=")
                    .toString())))
            req.method("POST", formEncodingBuilderNonOpMd5.build())
            var obj: JSONObject
            try {
                // Any failure is printed, announced through broadcastResetError and replaced by an
                // empty object, so the Single still succeeds and emits an object with no
                // sessionId.
                obj = RequestUtil.requestJson(req.build())
            } catch (e: Exception) {
                e.printStackTrace()
                broadcastResetError(R.string.mobile_sent_sms_fail)
                obj = JSONObject()
            }
            val sessionId = obj.optString("sessionId")
            // Only a non-empty sessionId is cached, keyed by recipient, so a failed send keeps any
            // id cached earlier for that recipient.
            if (!TextUtils.isEmpty(sessionId)) {
                cacheValue(recipient, sessionId)
            }
            // Internal builds also log the whole response and show its c field in a long toast.
            if (GlobalServices.features().isInternalBuild()) {
                LOG.info(StringBuilder("send otp get:").append(obj.toString()).toString(), null)
                ToastUtils.showToast("验证码：" + obj.optString("c"), Toast.LENGTH_LONG)
            }
            return@fromCallable obj
        }
    }

    /**
     * 手机号未查询到
     */
    @JvmStatic
    fun isPhoneNotFound(loginInfo: LoginInfo): Boolean {
        val identityInfo = loginInfo.identityInfo
        val identity = identityInfo?.identity
        // Returns false when identityInfo or its identity is null; otherwise true only for the
        // NOT_FOUND_PHONE status.
        return if (identity != null) {
            identity.status == IdentityStatus.NOT_FOUND_PHONE
        } else false
    }

    /**
     * 手机号未查询到，且已启用两步验证
     */
    @JvmStatic
    fun isPhoneNotFoundTwoFactorInUse(loginInfo: LoginInfo): Boolean {
        val identityInfo = loginInfo.identityInfo
        val identity = identityInfo?.identity
        // Same null handling as isPhoneNotFound, but matching NOT_FOUND_PHONE_TWO_FACTOR_IN_USE.
        return if (identity != null) {
            identity.status == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
        } else false
    }

    @JvmStatic
    fun isValidMobileNumber(mobileNum: String?): Boolean {
        // Null or empty input is rejected before the pattern is used.
        if (TextUtils.isEmpty(mobileNum)) {
            return false
        }
        // The whole string must be 11 digits: a 1, an allowed second and third digit, then eight
        // more; 13812345678 matches through 13[0-9] and \d{8}, while 12812345678 fails because no
        // branch starts with 12. The pattern is compiled on every call.
        val p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[0-35-9])|16[6]|(18[0-9])|(17[0,1,3,5,6,7,8]|19[189]))\\d{8}$")
        val m = p.matcher(mobileNum)
        return m.matches()
    }

    @JvmStatic
    fun createPhoneCheck(phoneNumber: String, code: String): Single<*> {
        // Nothing runs until subscription; the callable receives the phone number and code in that
        // order.
        return Single.fromCallable<Any>(VerifyOtpCallable(phoneNumber, code))
    }

    @JvmStatic
    fun createSignupRequest(phoneNumber: String, password: String, authCode: String, revoke: Boolean, otp: String): Single<*> {
        // The callable gets its arguments in the order phone, otp, password, revoke, authCode,
        // which differs from this method's parameter order.
        return Single.fromCallable<Any>(ResetPasswordCallable(phoneNumber, otp, password, revoke, authCode))
    }

    @JvmStatic
    fun checkMobileNotEmpty(mobile: String, baseActivity: BetterFragmentActivity): Boolean {
        // The message is loaded even for non-empty input; only an empty mobile puts it on the
        // activity.
        val msg = baseActivity.getString(R.string.wechat_null_mobile)
        if (TextUtils.isEmpty(mobile)) {
            baseActivity.msDialogMessage = msg
            return false
        }
        return true
    }

    @JvmStatic
    fun validatePassword(password: String, activity: BetterFragmentActivity): Boolean {
        // Resolved again on every call from the application context, then kept for the plural
        // messages below.
        pluralsFormatter = ComponentResolver.find<PluralsProvider>(Evernote.getAppContext(), PluralsProvider::class.java).formatter

        var valid = true
        var errorMsg = activity.getString(R.string.invalid_password)

        // DeviceHelper gets both the password trimmed of characters up to space and the raw
        // password; the branches below follow the ordinal of its result.
        val result = DeviceHelper.checkPassword(password.trim { it <= ' ' }, password)
        // Branches go by enum position, so reordering that enum's constants would change which
        // message is shown.
        when (result.ordinal) {
            // Ordinal 0 is the only accepted result; valid stays true and no message is set.
            0 -> {
            }

            1 -> {
                // Password is empty.
                valid = false
                errorMsg = activity.getString(R.string.password_required)
            }

            2 -> {
                // Password is shorter than the minimum length.
                valid = false
                // The 6 is only filled into the message as text under placeholder N; it limits
                // nothing here, and likewise 64 below.
                errorMsg = pluralsFormatter.format(R.string.plural_password_too_short, "N", Integer.toString(6))
            }

            3 -> {
                // Password is longer than the maximum length.
                valid = false
                errorMsg = pluralsFormatter.format(R.string.plural_password_too_long, "N", Integer.toString(64))
            }

            4 -> {
                // Password is not accepted; ask the user to try another one.
                valid = false
                errorMsg = activity.getString(R.string.mobile_create_password_invalid)
                errorMsg += " " + activity.getString(R.string.please_try_again)
                // Of all the cases, only this one also records an analytics event.
                EventTracker2.trackEvent("account_signup", "show_yx_dialog", "invalid_password", null)
            }

            else -> {
                // Any other ordinal fails with the generic invalid_password text set before the
                // when.
                valid = false
            }
        }
        if (!valid) {
            // The message is set only on failure, so a valid password leaves any earlier message
            // in place.
            activity.msDialogMessage = (errorMsg)
        }
        return valid
    }
}
