package com.evernote.ui.landing.verify;

import com.evernote.auth.LoginInfo;
import com.evernote.ui.helper.BootstrapProfileManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class AccountInfoFetcher {
    /**
     * Does the lookup on an io scheduler and delivers the result on the main thread. Errors go to
     * the callback with a null result, so the callback runs on both success and failure.
     */
    public void fetchAccountInfo(String username, final AccountInfoCallback callback) {
        BootstrapProfileManager.getInstance().getBootstrapWrapper().checkEmailExists(username).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                LoginInfo loginInfo = (LoginInfo) o;
                callback.onAccountInfo(loginInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                callback.onAccountInfo(null);
            }
        });
    }
}
