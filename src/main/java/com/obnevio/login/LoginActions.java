/*
 * Gathers the static sign-in helpers that other screens call. They check whether the current
 * account has a bound mobile number, show dialogs that lead to the binding web page, and create an
 * account from a WeChat session with a background POST. Every server address comes from
 * serviceUrl, which uses the signed-in account's host, or the bootstrap profile's host when nobody
 * is signed in, so the helpers work before and after sign-in. Both dialogs follow one path: the
 * positive button calls startPhoneBinding, which builds the web intent carrying the caller's
 * source tag.
 */
package com.obnevio.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sign-in actions shared by the screens: the mobile-binding check, its prompts and page, and
 * account creation from a WeChat session. The binding page is the service's web page
 * (mobileBinding, the name the deep link uses), as the app holds no native one.
 */
public final class LoginActions {

    /** Answer of {@link #checkIdentityVerified}. */
    public interface VerificationCallback {
        /**
         * Called on the caller's thread before checkIdentityVerified returns, when the account is
         * signed in and its bound mobile is non-empty.
         */
        void onVerified();

        /**
         * Also covers a null account and a signed-out account, not only a missing mobile number.
         */
        void onUnverified();
    }

    /** Answer of a third-party sign-in request. */
    public interface ThirdAuthCallback {
        /**
         * Receives the parsed reply whatever its code field holds, so callers must check code and
         * content themselves.
         */
        void onSuccess(JSONObject data);

        /**
         * Gets any failure from building, signing or sending the request; a Throwable that is not
         * an Exception arrives wrapped in one.
         */
        void onError(Exception e);
    }

    /**
     * Holds only static helpers, so construction is blocked.
     */
    private LoginActions() {
    }

    /**
     * The identity counts as verified once the signed-in account has a bound mobile number.
     * The flag tells whether the caller works inside a notebook; the check is the same.
     */
    public static void checkIdentityVerified(boolean inNotebook, VerificationCallback callback) {
        // The short-circuit order matters: getInfo is read only once the account is non-null and
        // signed in, and a null or empty bound mobile counts as unverified.
        AbstractAccount account = AppLocator.accountManager().getAccount();
        boolean verified = account != null && account.isLoggedIn()
                && !TextUtils.isEmpty(account.getInfo().getBindedMobile());
        if (verified) {
            callback.onVerified();
        } else {
            callback.onUnverified();
        }
    }

    /**
     * Builds host + "/mobileBinding?from=<src>"; a null src becomes an empty from value rather
     * than the text "null", and appendQueryParameter encodes it, e.g. src "ocr" gives from=ocr.
     */
    public static Intent buildPhoneNumberIntent(Context context, String src) {
        Uri uri = Uri.parse(serviceUrl() + "/mobileBinding").buildUpon()
                .appendQueryParameter("from", src == null ? "" : src)
                .build();
        return WebActivity.createWebIntent(context, uri);
    }

    /**
     * The activity serves both as the intent's context and as the launcher, so without one nothing
     * happens.
     */
    public static void startPhoneBinding(Activity activity, String src) {
        if (activity == null) {
            return;
        }
        activity.startActivity(buildPhoneNumberIntent(activity, src));
    }

    /**
     * The three public variants differ only in the source tag ("default", "notebook", "ocr") that
     * becomes the binding page's from parameter.
     */
    public static void showBindMobileDialogDefault(Activity activity) {
        showBindMobileDialog(activity, "default");
    }

    public static void showBindMobileDialogNotebook(Activity activity) {
        showBindMobileDialog(activity, "notebook");
    }

    public static void showBindMobileDialogOcr(Activity activity) {
        showBindMobileDialog(activity, "ocr");
    }

    private static void showBindMobileDialog(final Activity activity, final String src) {
        // Skipped for a missing or finishing activity, as the dialog needs a live window to attach
        // to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.plz_verify_phone_number)
                .setPositiveButton(R.string.verify_phone_number, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes by itself after the click; only the binding page is
                        // opened, tagged with this dialog's source.
                        startPhoneBinding(activity, src);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The server refused to unbind WeChat (code 412): the account has no other way to sign in. */
    public static void showUnbindRefusedDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Same prompt and buttons as showBindMobileDialog, plus a title, with the source fixed to
        // "wechat_unbind".
        new AlertDialog.Builder(activity)
                .setTitle(R.string.wechat_unbind_dialog_title)
                .setMessage(R.string.plz_verify_phone_number)
                .setPositiveButton(R.string.verify_phone_number, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPhoneBinding(activity, "wechat_unbind");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Creates an account from the WeChat session; the reply JSON goes to the callback on the main thread. */
    public static void createWechatUser(Activity activity, final String sessionId, final ThirdAuthCallback callback) {
        // Building, signing and sending all happen inside the callable, so they run on an IO
        // thread and any exception thrown there reaches the error consumer.
        Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject body = new JSONObject();
                body.put("sessionId", sessionId);
                // signRequest gets the body after sessionId is in it and before it is serialized,
                // so whatever it adds is sent.
                WechatLoginManager.signRequest(body);
                Request.Builder builder = RequestUtil.createLocalizedRequest(serviceUrl() + "/third/auth/v1/createWechatUser");
                builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
                return RequestUtil.requestJson(builder.build());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject data) {
                        // Runs on the main thread because of observeOn, so callbacks may touch
                        // views directly.
                        callback.onSuccess(data);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        callback.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                    }
                });
    }

    /**
     * The toast takes no activity, so it is shown even when activity is null; only the finish
     * depends on it.
     */
    public static void showErrorAndExitLanding(Activity activity) {
        ToastUtils.show(R.string.mobile_landing_error);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns scheme plus host with no trailing path; callers append paths that start with "/".
     * The signed-in account's host wins over the bootstrap profile's.
     */
    private static String serviceUrl() {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        if (account != null && account.isLoggedIn()) {
            return EvernoteService.getServiceScheme() + account.getInfo().getServiceHost();
        }
        return EvernoteService.getServiceScheme() + BootstrapProfileManager.getInstance().getServiceHost();
    }
}
