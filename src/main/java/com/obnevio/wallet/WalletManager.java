/*
 * Caches the signed-in user's wallet state, fetched from the wallet service over HTTP: balance,
 * the RSA key used to encrypt passcodes, the trade passcode setting and account info. In each of
 * the four wallet fetches, a successful response updates the matching field, while a failed
 * request is ignored and the old value stays. Getters read these fields and fall back to
 * placeholders such as "- - - -" or ClientType.UNDEFINED while nothing is cached. Balance updates
 * go to registered BalanceListeners, and fetchTranscriptionAvailableTime sends its code to
 * ErrorListeners before its own callback.
 */
package com.obnevio.wallet;

import android.util.Base64;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.condition.UserAgentInterceptor;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.GetAvailableTimeReply;
import com.obnevio.wallet.request.reply.GetBalanceReply;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.account.GetTradePasscodeSettingReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.core.transcription.callback.TranscriptionCallback;
import app.text.TextHelpers;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class WalletManager {
    /**
     * Null until fetchTradePasscodeSetting succeeds, so callers must handle a null result from the
     * getter.
     */
    private Boolean enableTradePasscode;

    /**
     * Each list holds a listener at most once, compared by equals, until it is removed; the notify
     * loops skip null entries.
     */
    private List<BalanceListener> balanceListeners = new ArrayList<>();
    private List<ErrorListener> errorListeners = new ArrayList<>();

    private BalanceInfo balanceInfo;
    /**
     * Its expireTime is compared with System.currentTimeMillis in fetchRsaKey, and its publicKey
     * is the key encryptWithRsa uses.
     */
    private RsaPrivateKey rsaPrivateKey;
    private GetAccountInfoReply accountInfoReply;

    /**
     * Always two decimals; for example, 1234 cents shows as 12.34 and 5 cents as 0.05.
     */
    private DecimalFormat balanceFormat = new DecimalFormat("0.00");

    private WalletManager() {
    }

    public static WalletManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface BalanceListener {
        void onBalanceChanged(String nonItunesBalance, String unit);
    }

    public interface ErrorListener {
        void onError(int error, String message);
    }

    public void addBalanceListener(BalanceListener listener) {
        if (!balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void addErrorListener(ErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeBalanceListener(BalanceListener listener) {
        balanceListeners.remove(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    public Boolean getEnableTradePasscode() {
        return enableTradePasscode;
    }

    /**
     * Loads the balance and passes a parsed reply's balanceInfo to updateBalance, which notifies
     * listeners; a failed request or an empty body leaves both the cache and the listeners
     * untouched.
     */
    public void fetchBalance() {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }
        HttpManager.getInstance().newGetRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1")
                .addParam("clientType", "3")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, GetBalanceReply.class);
                        GetBalanceReply reply = Primitives.wrap(GetBalanceReply.class).cast(result);
                        if (reply == null) {
                            return;
                        }
                        updateBalance(reply.balanceInfo);
                    }

                });
    }

    /**
     * Posts an empty RequestParams body. Only for a parsed reply with HTTP status 200 does it
     * first send reply.data to every error listener through notifyError and then pass the
     * free-trial counts and data to callback. Any other outcome gives callback.onFailure with the
     * status, and a null callback is skipped.
     */
    public void fetchTranscriptionAvailableTime(final TranscriptionCallback callback) {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            TaggedLogger.logError(TextHelpers.appendExceptionMessage(ex, TextHelpers.newBuilderWith("fetchTranscriptionAvailableTime fetch token error:")));
        }
        HttpManager.getInstance().newPostRequest()
                .addHeader("auth", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/getAvailableTime")
                .setRawBody(true)
                .setContent(new Gson().toJson(new RequestParams(), RequestParams.class))
                .execute(new TextResponseCallback() {
                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, GetAvailableTimeReply.class);
                        GetAvailableTimeReply reply = Primitives.wrap(GetAvailableTimeReply.class).cast(result);
                        // A parsed reply with any status other than 200 still counts as a failure;
                        // for example, 204 with a body gives onFailure(204).
                        if (reply != null && status == 200) {
                            notifyError(reply.data);
                            if (callback != null) {
                                callback.onSuccess(reply.freeTrialAvailableTimes, reply.freeTrialMaxDuration, reply.data);
                            }
                        } else if (callback != null) {
                            callback.onFailure(status);
                        }
                    }

                    @Override
                    public void onFailure(int status, String errorMessage) {
                        if (callback != null) {
                            callback.onFailure(status);
                        }
                    }

                });
    }


    public GetAccountInfoReply getAccountInfo() {
        return accountInfoReply;
    }

    public float getTotalBalance() {
        // Converts cents to units as a float; for example, 12345 cents gives 123.45. With no
        // balance cached it is 0.
        return balanceInfo == null ? 0 : balanceInfo.totalBalanceInCents * 1f / 100;
    }

    public String getTotalBalanceText() {
        // Both text getters divide the cached cents by 100 and format them to two decimals,
        // showing "- - - -" until a balance is cached.
        return balanceInfo == null ? "- - - -" : balanceFormat.format(balanceInfo.totalBalanceInCents * 1f / 100);
    }

    public String getNonITunesBalanceText() {
        return balanceInfo == null ? "- - - -" : balanceFormat.format(balanceInfo.nonITunesBalanceInCents * 1f / 100);
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public void fetchRsaKey() {
        // The fetch is skipped only when a key is present and the current time is not past its
        // expireTime; with no key it always fetches.
        if (rsaPrivateKey != null && System.currentTimeMillis() <= rsaPrivateKey.expireTime) {
            return;
        }
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }
        HttpManager.getInstance().newGetRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/rsa/key")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, GetRsaPrivateKeyReply.class);
                        GetRsaPrivateKeyReply reply = Primitives.wrap(GetRsaPrivateKeyReply.class).cast(result);
                        // A successful reply replaces the key and its expiry, so later fetchRsaKey
                        // calls are skipped until that expiry passes.
                        rsaPrivateKey = reply.rsakey;
                    }

                });
    }

    public void fetchTradePasscodeSetting() {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }
        HttpManager.getInstance().newGetRequest()
                .addHeader("auth-token", authToken)
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, GetTradePasscodeSettingReply.class);
                        GetTradePasscodeSettingReply reply = Primitives.wrap(GetTradePasscodeSettingReply.class).cast(result);
                        // WalletTradeCodeActivity reads this flag to choose between the update and
                        // create passcode endpoints.
                        enableTradePasscode = reply.enableTradePasscode;
                    }
                });
    }

    /**
     * True unless account info is cached and all four bindings are set: phone, trade passcode,
     * WeChat and two-step. For example, an account with every binding except two-step still counts
     * as incomplete.
     */
    public boolean isAccountIncomplete() {
        return accountInfoReply == null || accountInfoReply.account == null ||
                !(accountInfoReply.account.bindCellPhone
                    && accountInfoReply.account.bindTradePasscode
                    && accountInfoReply.account.bindWechat && accountInfoReply.account.enable2Step);
    }

    public ClientType getPreviousPayClient() {
        return balanceInfo == null ? ClientType.UNDEFINED : balanceInfo.previousPayClient;
    }

    public void fetchAccountInfo() {
        String authToken = "";
        try {
            authToken = AppLocator.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception ex) {
            // the request is sent without a token
        }
        HttpManager.getInstance().newGetRequest()
                .addHeader("auth-token", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.createDefaultUserAgent())
                .setUrl(AppLocator.accountManager().getCurrentAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1")
                .execute(new TextResponseCallback() {
                    @Override
                    public void onFailure(int status, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(int status, String response) {
                        Object result = new Gson().fromJson(response, GetAccountInfoReply.class);
                        // An empty body yields null here, which clears any earlier account info
                        // and makes isAccountIncomplete return true.
                        accountInfoReply = (GetAccountInfoReply) Primitives.wrap(GetAccountInfoReply.class).cast(result);
                    }
                });
    }

    /**
     * Decodes the cached Base64 X.509 public key, encrypts the UTF-8 bytes of password with RSA
     * and PKCS#1 v1.5 padding, and returns the result in Base64.DEFAULT form, which wraps long
     * output and ends with a newline. It returns an empty string when no key is cached or any step
     * throws, and WalletTradeCodeActivity treats that empty result as a cue to fetch the key
     * again. The padding limits input to the key size in bytes minus 11, e.g. 245 bytes for a
     * 2048-bit key.
     */
    public String encryptWithRsa(String password) {
        if (rsaPrivateKey == null) {
            return "";
        }
        String publicKeyBase64 = rsaPrivateKey.publicKey;
        String encryptedString = "";
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(x509KeySpec);

            // encrypt
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedBytes = cipher.doFinal(password.getBytes("UTF-8"));
            encryptedString = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Caches balance and sends each non-null listener the non-iTunes balance text and the unit.
     * balance must be non-null whenever such a listener is registered, because its unit is read.
     */
    public void updateBalance(BalanceInfo balance) {
        balanceInfo = balance;
        for (BalanceListener listener : balanceListeners) {
            if (listener == null) {
                continue;
            }
            listener.onBalanceChanged(getNonITunesBalanceText(), balance.balanceUnit);
        }
    }

    /**
     * Each non-null error listener gets the code together with the text
     * OrderFormatter.formatDuration makes from it.
     */
    public void notifyError(int code) {
        for (ErrorListener listener : errorListeners) {
            if (listener == null) {
                continue;
            }
            listener.onError(code, OrderFormatter.formatDuration(code));
        }
    }

    /**
     * Loaded on the first getInstance call, giving one shared instance whose cached state and
     * listener lists every caller sees.
     */
    static class InstanceHolder {
        static WalletManager INSTANCE = new WalletManager();
    }
}
