/*
 * Drives the WeChat and phone sign-in flows of the landing screens: it signs JSON request bodies,
 * posts them to the account service and hands the answers to UI callbacks. Most instance methods
 * run a Callable on RxJava's io scheduler and deliver its JSONObject on the main thread. QR-code
 * login re-polls the login status after a delay on 401 and unknown codes and stops on the others.
 * WeChat code verification stores a session id in a static field that a later startCreateAccount
 * call passes on. Signing writes the body's keys, sorted, into a shared static buffer and adds the
 * MD5 hex digest of that buffer to the body.
 */
package com.obnevio.voicenote.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.account.IdentityType;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.bezier.ClientUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.ui.landing.verify.AccountInfoCallback;
import com.evernote.ui.landing.verify.AccountInfoFetcher;
import com.evernote.ui.landing.verify.SmsCodeTimerImpl;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;
import com.evernote.util.SignupHelper;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.login.LoginWechatCreateAccountActivity;
import com.obnevio.voicenote.R;

import io.reactivex.Single;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginManager extends SmsCodeTimerImpl {
    
    public static int sequence;
    
    /**
     * Session id from the latest verifyWechatCode answer with code 200 or 202. It is static, so
     * every instance and startCreateAccount see the same value, and it stays null until such an
     * answer arrives.
     */
    static String sessionId;
    
    /**
     * Scratch buffer for the string to be signed. signRequest replaces it on each call and
     * appendSortedParams and appendSignPart write into it, so it holds only the latest signing
     * input.
     */
    static StringBuffer signBuffer;
    
    WechatCreateWithMobileFragment mobileFragment;
    
    /**
     * Set through setQrcodeActivity; pollQrcodeStatus reports an expired code (404) to it only
     * when it is set.
     */
    WechatQrcodeActivity qrcodeActivity;
    
    /**
     * Looks up the account behind a phone number for loginWithPhone.
     */
    AccountInfoFetcher phoneAuthHelper;
    
    /**
     * The fragment goes to the SMS-code timer superclass and is also kept for the phone flow.
     */
    public WechatLoginManager(WechatCreateWithMobileFragment fragment) {
        super(fragment);
        this.mobileFragment = fragment;
        phoneAuthHelper = new AccountInfoFetcher();
    }
    
    /**
     * Base URL for the signed requests: the signed-in account's service host when someone is
     * logged in, otherwise the bootstrap profile's host, each prefixed with the service scheme.
     */
    static String getServiceUrl() {
        if (AppLocator.accountManager().getAccount().isLoggedIn()) {
            return EvernoteService.getServiceScheme() + AppLocator.accountManager().getAccount().getInfo().getServiceHost();
        }
        return EvernoteService.getServiceScheme() + BootstrapProfileManager.getInstance().getServiceHost();
    }

    /**
     * Gives the callables of this package access to the inherited logger.
     */
    static TaggedLogger getLogger() {
        return logger;
    }

    /**
     * Signs {@code body} and posts it to {@code path} of the service: the JSON answer, or an empty
     * object when the request fails ({@code what} names the request in the log).
     */
    static JSONObject postSigned(String path, JSONObject body, String what) throws JSONException {
        // Signing comes first, so every field already in body is covered and nothing added later
        // is.
        signRequest(body);
        Request.Builder builder = RequestUtil.createLocalizedRequest(getServiceUrl() + path);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
        // Any request failure gives an empty object, whose optInt("code") reads 0.
        try {
            return RequestUtil.requestJson(builder.build());
        } catch (Exception e) {
            logger.error(what + " get exception:" + e.getMessage(), null);
            return new JSONObject();
        }
    }

    /**
     * Runs one LoginStatusCallable on the io scheduler and hands its answer, cast to JSONObject,
     * to callback on the main thread. Errors go to RxJava's default error handler, so callback is
     * not called when the request throws.
     */
    public void fetchWechatAccount(final AuthCallback callback) {
        Single.fromCallable(new LoginStatusCallable(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                        JSONObject jsonResponse = (JSONObject)response;
                        callback.onResult(jsonResponse);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
    
    /**
     * Same pattern with BindWechatCallable for authToken; the answer reaches callback on the main
     * thread.
     */
    public void fetchWechatInfo(final String authToken, final AuthCallback callback) {
        Single.fromCallable(new BindWechatCallable(this, authToken))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                        JSONObject jsonResponse = (JSONObject)response;
                        callback.onResult(jsonResponse);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    /**
     * Binding sends the same request as fetchWechatInfo.
     */
    public void bindAccount(final String authToken, final AuthCallback callback) {
        fetchWechatInfo(authToken, callback);
    }

    /**
     * Runs UnbindWechatCallable for authToken in the same io-to-main-thread pattern.
     */
    public void queryAccountInfo(final String authToken, final AuthCallback callback) {
        Single.fromCallable(new UnbindWechatCallable(this, authToken))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                        JSONObject jsonResponse = (JSONObject)response;
                        callback.onResult(jsonResponse);
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
    
    /**
     * Checks the number, then looks up its account and picks one reaction from the login status.
     * It returns false only for an empty number, after showing the not-found error. Otherwise it
     * returns true at once, before the lookup finishes, while a non-cancelable progress dialog
     * covers the screen until the answer comes.
     */
    public boolean loginWithPhone(String mobile, final Context context) {
        if (!isPhoneVlidate(mobile)) {
            mobileFragment.getLandingActivity().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        phoneAuthHelper.fetchAccountInfo(mobile, new AccountInfoCallback() {
            @Override
            public void onAccountInfo(LoginInfo loginInfo) {
                // The dialog is dismissed before anything else; an exception from dismiss is only
                // printed, so the answer is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed lookup gives no login info, and nothing goes on.
                if (loginInfo == null) {
                    return;
                }

                // Starts at 2, the not-found error. That default also covers any status other than
                // NOT_FOUND and PASSWORD, and a PASSWORD account whose identity matches none of
                // the type checks below.
                int action = 2;//用于后续操作的标记
                if (loginInfo.getLoginStatus().equals(LoginStatus.NOT_FOUND)) { //账号不存在
                    // For a number with no account: 1 restarts two-factor signup, 5 is the case
                    // SignupHelper reports as two-factor in use, and anything else stays the
                    // not-found error.
                    if (SignupHelper.isPhoneNotFound(loginInfo)) {
                        action = 1;
                    } else if (SignupHelper.isPhoneNotFoundTwoFactorInUse(loginInfo)) {
                        action = 5;
                    } else {
                        action = 2;
                    }
                } else if (loginInfo.getLoginStatus().equals(LoginStatus.PASSWORD)) { //账号存在且为密码登录
                    // For an existing password account, a phone-not-found answer of either kind is
                    // a conflict (6). Otherwise the identity type picks 3 for a phone number, 4
                    // for email and 7 for username; an EMAIL identity, for example, leads to
                    // dialog 985.
                    if (SignupHelper.isPhoneNotFound(loginInfo) || SignupHelper.isPhoneNotFoundTwoFactorInUse(loginInfo)) {
                        action = 6;
                    } else if (loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null
                               && loginInfo.getIdentityInfo().getIdentity().getType() == IdentityType.PHONE_NUMBER) {
                        action = 3;
                    } else if (loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null
                               && loginInfo.getIdentityInfo().getIdentity().getType() == IdentityType.EMAIL) {
                        action = 4;
                    } else if (loginInfo.getIdentityInfo() != null && loginInfo.getIdentityInfo().getIdentity() != null
                               && loginInfo.getIdentityInfo().getIdentity().getType() == IdentityType.USERNAME) {
                        action = 7;
                    }
                }

                // Cases 4 and 7 both show dialog 985. Cases 2, 5 and 6 also record an analytics
                // event.
                switch (action) {
                    case 1:
                        mobileFragment.retryTwoFactorSignup();
                        break;
                    case 2:
                        mobileFragment.getLandingActivity().showLoginError(
                                mobileFragment.getString(R.string.landing_not_found_mobile_phone));

                        EventTracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number", null);

                        break;
                    case 3:
                        mobileFragment.getLandingActivity().betterShowDialog(984);
                        break;
                    case 4:
                        mobileFragment.getLandingActivity().betterShowDialog(985);
                        break;
                    case 5:
                        mobileFragment.getLandingActivity().betterShowDialog(986);

                        EventTracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa", null);

                        break;
                    case 6:
                        mobileFragment.getLandingActivity().betterShowDialog(987);

                        EventTracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict", null);

                        break;
                    case 7:
                        mobileFragment.getLandingActivity().betterShowDialog(985);
                        break;
                }
                // Runs after every action, but not after the early return for missing login info.
                mobileFragment.getLandingActivity().hideGenericProgressDialog();
            }
        });
        return true;
    }

    /**
     * loop query login status of qrcode
     */
    public void pollQrcodeStatus(final WechatQrcodeActivity.WechatQrcodeCallback callback) {
        // Each round runs one LoginStatusCallable on the io scheduler and delays its answer by 2
        // seconds before it reaches the main thread.
        Single.fromCallable(new LoginStatusCallable(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                        JSONObject jsonResponse = (JSONObject) response;
                        // A missing code reads 0 and falls to the default case, which retries.
                        int code = jsonResponse.optInt("code");
                    switch (code) {
                        // 200 ends polling. The auth result is fetched in the background while
                        // onLoginSuccess gets the token at once, without waiting for that fetch.
                        case 200:
                            fetchAuthResult(jsonResponse);

                            JSONObject content = jsonResponse.optJSONObject("content");
                            String authToken = content.optString("authToken");

                            callback.onLoginSuccess(authToken);
                            break;
                        // 201 takes no action and schedules no new round.
                        case 201:
                            break;
                        // 202 ends polling and reports a failure.
                        case 202:
                            if (callback != null) {
                                callback.onLoginFailure();
                            }
                            break;
                        // 401 and unknown codes start a new round 5 seconds later. With the
                        // 2-second delay of each round, consecutive answers arrive about 7 seconds
                        // apart.
                        case 401:
                            goRetry(callback);
                            break;
                        // 404 ends polling; the activity learns of the expired code only if
                        // setQrcodeActivity was called.
                        case 404:
                            if (qrcodeActivity != null) {
                                qrcodeActivity.onQrcodeExpired();
                            }
                            break;
                        default:
                            goRetry(callback);
                            break;
                    }
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
    
    public void setQrcodeActivity(WechatQrcodeActivity qrcodeActivity) {
        this.qrcodeActivity = qrcodeActivity;
    }
    
    /**
     * The Handler binds to the calling thread's looper. Since this is called from the main-thread
     * subscriber, QrcodePollTask runs there and starts the next pollQrcodeStatus round.
     */
    private void goRetry(final WechatQrcodeActivity.WechatQrcodeCallback callback) {
        new Handler().postDelayed(new QrcodePollTask(this, callback), 5000);
    }
    
    /**
     * Builds the authentication result for the token in response on the io scheduler. Only
     * ResultLogger receives it, and failures go to RxJava's default error handler.
     */
    private void fetchAuthResult(JSONObject response) {
        Single.fromCallable(new FetchAuthResultCallable(this, response))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultLogger(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }
    
    /**
     * Verifies a WeChat sign-in code with the service and reports through callback on the main
     * thread. Code 200 calls onResult with the whole answer and 202 calls onComplete; both store
     * the answer's sessionId for startCreateAccount. Any other code calls onFailure with a generic
     * message, and 404 is also tracked as an expired session.
     */
    public void verifyWechatCode(final WebCallback callback, String code) {
        try {
            Single.fromCallable(new VerifyWechatAuthCallable(code))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<Object>() {
                        @Override
                        public void accept(Object response) throws Exception {
                            JSONObject jsonResponse = (JSONObject) response;
                            int code = jsonResponse.optInt("code");
                        if (code == 200) {
                            JSONObject content = jsonResponse.optJSONObject("content");
                            sessionId = content.optString("sessionId");
                            callback.onResult(jsonResponse);
                        } else if (code == 202) {
                            JSONObject content = jsonResponse.optJSONObject("content");
                            sessionId = content.optString("sessionId");
                            callback.onComplete();
                        } else {
                            if (code == 404) {
                                EventTracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                            }

                            // onFailure is skipped when the callback has no context, since the
                            // message string needs one.
                            if (callback.getContext() != null) {
                                callback.onFailure(callback.getContext().getString(R.string.wechat_operation_fail));
                            }
                        }
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
        } catch (Exception e) {
            // Runs only for exceptions thrown while the chain is set up. A failing request inside
            // VerifyWechatAuthCallable already becomes an empty answer with code 0, and so reaches
            // onFailure above.
            if (callback.getContext() != null) {
                callback.onFailure(callback.getContext().getString(R.string.wechat_operation_fail));
            }
            e.printStackTrace();
        }
    }
    
    public void startCreateAccount(Activity activity) {
        // Passes the session id from the last 200 or 202 verifyWechatCode answer, or null if none
        // has arrived, to the account-creation screen.
        LoginWechatCreateAccountActivity.start(activity, sessionId);
    }

    /**
     * Sends the WeChat sign-in request from the provider's screen; WeChat hands the code back in
     * the ACTION_AFTER_GET_WECHAT_CODE broadcast that the screens listen for.
     */
    public void launchWechatLogin(HostProvider provider) {
        ProgressHost host = provider.getHost();
        // Only a host that is itself a Context can be checked for the WeChat app; any other host
        // returns without a message.
        if (!(host instanceof Context)) {
            return;
        }
        IWXAPI iwxapi = WxApiHolder.getWxApi();
        if (!WxApiHolder.isWxAppAvailable(iwxapi, (Context) host)) {
            ToastUtils.showToast(R.string.wechat_please_install, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for the user-info grant; state is a fixed string sent with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login_obnevio";
        iwxapi.sendReq(req);
    }

    /**
     * Sends the same request as launchWechatLogin, with three differences. It takes the Context
     * from the host's getContext, and it picks the missing-app toast by screen, with its own text
     * for the preference screen. It also always hides the host's progress indicator at the end,
     * whether or not the request was sent.
     */
    public void sendWechatAuthRequest(HostProvider presenter) {
        ProgressHost view = presenter.getHost();
        IWXAPI iwxapi = WxApiHolder.getWxApi();
        Context context = view.getContext();
        boolean wxAppInstalled = iwxapi.isWXAppInstalled();
        if (!wxAppInstalled) {
            wxAppInstalled = DeviceHelper.isPackageInstalled(context, "com.tencent.mm");
        }
        if (!wxAppInstalled) {
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showToast(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            } else {
                ToastUtils.showToast(R.string.wechat_please_install, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
        }
        if (wxAppInstalled) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio";
            WxApiHolder.getWxApi().sendReq(req);
        }
        presenter.getHost().hideProgress();
    }

    /**
     * Rejects only null or empty numbers; the format is not checked.
     */
    private static boolean isPhoneVlidate(String phone) {
        return !TextUtils.isEmpty(phone);
    }

    /**
     * Writes one lower-cased name= label. At top level (root empty) it is just the key; inside an
     * object it is parent.key, so root reqAuth and part nonce give reqauth.nonce=.
     */
    private static void appendSignPart(String root, String part) {
        if (TextUtils.isEmpty(root)) {
            signBuffer.append(part.toLowerCase() + "=");
        } else {
            signBuffer.append(root.toLowerCase() + "." + part.toLowerCase() + "=");
        }
    }

    /**
     * Appends root's entries to signBuffer in key order, recursing into nested objects with the
     * nested key as the new prefix. The credential key is replaced by two entries, consumerKey and
     * consumerSecret, whose values come from the session rather than the body, so the base64
     * credential string is never part of the signing input.
     */
    private static void appendSortedParams(JSONObject root, String prefix) {
        Iterator<?> keys = root.keys();
        // Plain String.compareTo, so the order is case-sensitive (uppercase before lowercase) even
        // though labels are written lower-cased; consumerKey sorts before consumerSecret because K
        // comes before S.
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String key1 = (String)o1;
                String key2 = (String)o2;
                return key1.compareTo(key2);
            }
        };
        List<Object> keyList = new ArrayList<Object>();

        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (key.equals("credential")) {
                keyList.add("consumerKey");
                keyList.add("consumerSecret");
            } else {
                keyList.add(key);
            }
        }

        Collections.sort(keyList, comparator);

        for (int i = 0; i < keyList.size(); i++) {
            String key = (String)keyList.get(i);

            if (key.equals("consumerKey")) {
                appendSignPart(prefix, key);
                signBuffer.append(EvernoteSession.getConsumerKey());
                continue;
            } else if (key.equals("consumerSecret")) {
                appendSignPart(prefix, key);
                signBuffer.append(EvernoteSession.getConsumerSecret());
                continue;
            }

            Object object = root.opt(key);

            if (object instanceof JSONObject) {
                // Only the nearest key becomes the prefix, so a deeper nesting level would not
                // carry the full path.
                appendSortedParams((JSONObject)object, key);
            } else {
                // Any other value, numbers and arrays included, is appended in its string form,
                // with no separator between entries.
                appendSignPart(prefix, key);
                signBuffer.append(object);
            }
        }
    }
    
    /**
     * Adds a reqAuth object to body, holding the device id and description, a random nonce and the
     * base64 credential, then signs the whole body. Fields put into body after this call are not
     * covered by the signature.
     */
    public static void signRequest(JSONObject body) throws JSONException {
        JSONObject reqAuth = new JSONObject();
        reqAuth.put("deviceId", DeviceHelper.getDeviceId());
        reqAuth.put("deviceDesc", DeviceHelper.getDeviceDescription());
        Random random = new SecureRandom();
        int upper = 1000000;
        // The nonce lies in 0..999999, so repeated signings of an identical body usually give
        // different signatures.
        reqAuth.put("nonce", random.nextInt(upper));

        String credential = EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret();
        credential = ClientUtils.base64Encode(credential);
        reqAuth.put("credential", credential.trim());
        body.put("reqAuth", reqAuth);

        // A fresh buffer on each call, so no earlier signing input carries over.
        signBuffer = new StringBuffer();
        appendSortedParams(body, null);

        byte[] bytes = EvernoteStoreUtils.md5OfString(signBuffer.toString());
        String signature = EvernoteStoreUtils.toHexString(bytes);
        // Added after hashing, so the signature is not part of its own input.
        reqAuth.put("signature", signature);
    }

    /**
     * Returns a lazy Single: the request runs only on subscribe and on the caller's scheduler,
     * since no subscribeOn is applied. The body carries no platform field.
     */
    public static Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        return Single.fromCallable(new BindStatusCallable(authToken, null));
    }

    /**
     * Same as checkBindStatus but with a platform field, which BindStatusCallable still leaves out
     * when it is empty.
     */
    public static Single<JSONObject> checkBindStatusWithPlatform(String authToken, String platform) throws Exception {
        return Single.fromCallable(new BindStatusCallable(authToken, platform));
    }
}
