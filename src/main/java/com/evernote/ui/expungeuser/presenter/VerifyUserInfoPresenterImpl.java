/*
 * Shows which third-party logins are linked to the signed-in account and deletes the account on
 * request. checkBindings fills the WeChat and Apple ID fields for each platform. Each value comes
 * from the nickname cached in the account settings, or else from a server binding query whose
 * answer is then cached. expungeAccount sends the screen's expunge parameters to the user store
 * and shows a success or failure dialog. Server calls run on the io scheduler with results on the
 * main thread, and failures become values, so a failed call still updates the screen.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoPresenter;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoView;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;
import com.evernote.ui.expungeuser.model.UnbindResponse;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class VerifyUserInfoPresenterImpl implements VerifyUserInfoPresenter {
    /**
     * Captured once at construction; the binding cache reads and writes its settings, while
     * expungeAccount looks the account up again.
     */
    private AbstractAccount account;
    private VerifyUserInfoView view;
    private Gson gson;

    public VerifyUserInfoPresenterImpl(Context context, VerifyUserInfoView view) {
        this.account = AppLocator.accountManager().getAccount();
        this.gson = new Gson();
        this.view = view;
    }

    public void expungeAccount() {
        try {
            // The account is read when deletion starts and captured for the background call.
            final AbstractAccount current = AppLocator.accountManager().getAccount();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // The expunge parameters are read from the screen on the io scheduler, inside
                    // this callback.
                    emitter.onSuccess(EvernoteService.getSessionForAccount(current)
                            .getUserStoreClient()
                            .expungeUser(current.getAuthTokenOrThrow(), ((VerifyUserInfoFragment) view).getExpungeParam()));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            int msgRes = success ? R.string.expunge_user_success : R.string.expunge_user_failed;
                            // Dialog 7 reports success and 8 failure; the catch below also uses 8.
                            int dialogId = success ? 7 : 8;
                            ((VerifyUserInfoFragment) view).betterShowDialog(dialogId, msgRes);
                        }
                    });
        } catch (Exception e) {
            ((VerifyUserInfoFragment) view).betterShowDialog(8, R.string.expunge_user_auth_issue);
        }
    }

    /**
     * Queries a platform's binding status; the nickname of a bound account (code 200) is shown
     * and stored, else null.
     */
    private void bindThirdPartyAccount(String jwt, final String bindType) {
        try {
            WechatLoginManager.checkBindStatusWithPlatform(jwt, bindType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            String nickname = null;
                            if (jsonObject != null) {
                                // The parsed reply is not used; the nickname is read from the reply itself.
                                UnbindResponse response = gson.fromJson(jsonObject.toString(), UnbindResponse.class);
                                // Only code 200 with a content object yields a nickname;
                                // optString's null fallback covers a missing nickname field.
                                JSONObject content = jsonObject.optInt("code") == 200 ? jsonObject.optJSONObject("content") : null;
                                nickname = content != null ? content.optString("nickname", null) : null;
                            }
                            // The result is stored even when null, so a missing binding also
                            // overwrites the cached nickname.
                            applyBinding(nickname, bindType, true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

            // A query that cannot be started is treated as not bound.
            applyBinding(null, bindType, true);
        }
    }

    /**
     * Any bindType other than "apple" is treated as WeChat; storeValue is false when the value
     * already came from the cache.
     */
    private void applyBinding(String value, String bindType, boolean storeValue) {
        if (TextUtils.equals(bindType, "apple")) {
            ((VerifyUserInfoFragment) view).setAppleId(value);
            if (storeValue) {
                account.getSettings().userAppleIdNickname.set(value);
            }
        } else {
            ((VerifyUserInfoFragment) view).setWechat(value);
            if (storeValue) {
                account.getSettings().userWechatNickname.set(value);
            }
        }
    }

    /**
     * Each platform is resolved on its own, so cached and queried answers may arrive in any order;
     * jwt is used only for server queries.
     */
    public void checkBindings(String jwt) {
        String wechatValue = account.getSettings().userWechatNickname.get();
        // An empty or missing cached nickname triggers a server query.
        if (!TextUtils.isEmpty(wechatValue)) {
            applyBinding(wechatValue, "weixin", false);
        } else {
            bindThirdPartyAccount(jwt, "weixin");
        }
        String appleValue = account.getSettings().userAppleIdNickname.get();
        if (!TextUtils.isEmpty(appleValue)) {
            applyBinding(appleValue, "apple", false);
        } else {
            bindThirdPartyAccount(jwt, "apple");
        }
    }
}
