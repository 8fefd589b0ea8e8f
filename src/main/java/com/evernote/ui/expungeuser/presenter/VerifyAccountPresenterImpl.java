/*
 * Checks that a typed account exists before the deletion flow asks for its password. verifyAccount
 * stops early with a message when the network is down or the username fails validation. It then
 * resolves bootstrap info, from the cached profile if present or else by a fetch, and flat-maps it
 * into an existence check for the username. VerifyAccountSuccessConsumer and
 * VerifyAccountErrorConsumer handle the result on the main thread and read the view field
 * directly.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.contract.VerifyAccountPresenter;
import com.evernote.ui.expungeuser.contract.VerifyAccountView;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VerifyAccountPresenterImpl implements VerifyAccountPresenter {
    /**
     * Package-private; the consumer classes in this package read it.
     */
    VerifyAccountView view;
    private Context context;

    public VerifyAccountPresenterImpl(Context context, VerifyAccountView view) {
        this.context = context;
        this.view = view;
    }

    public void verifyAccount() {
        if (DeviceHelper.isNetworkUnavailable(context)) {
            ((VerifyAccountFragment) view).showErrorAndFocus(R.string.network_is_unreachable, 5);
            return;
        }

        String username = ((VerifyAccountFragment) view).getUserName();
        DeviceHelper.ValidationResult valid = DeviceHelper.validateUsername(username);
        // only the first validation result is accepted
        if (valid.ordinal() != 0) {
            ((VerifyAccountFragment) view).showErrorAndFocus(R.string.invalid_account, 5);
            return;
        }

        // Cached bootstrap info skips the network fetch; otherwise it is fetched on io and
        // AccountLookupMapper turns a null into an error.
        BootstrapSession.BootstrapInfo bootstrapInfo = BootstrapProfileManager.getInstance().getBootstrapWrapper();
        Single<BootstrapSession.BootstrapInfo> bootstrapInfoObs = bootstrapInfo != null
                ? Single.just(bootstrapInfo)
                : EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null)
                .subscribeOn(Schedulers.io())
                .flatMap(new AccountLookupMapper(this));

        // The existence check runs on io; its result or error is delivered on the main thread to
        // the two consumers.
        bootstrapInfoObs.flatMap(new AuthenticateFunction(this, username))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VerifyAccountSuccessConsumer(this, username), new VerifyAccountErrorConsumer(this));
    }
}
