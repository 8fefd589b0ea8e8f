package com.evernote.ui.pinlock;

import android.preference.PreferenceActivity;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

/** A settings activity that the pin lock covers, like LockableActivity. */
public abstract class LockablePreferenceActivity extends PreferenceActivity {

    public Toolbar mToolBar;
    protected final PinLockHandler pinLockHandler = new PinLockHandler();
    private AbstractAccount account;

    public boolean isPinLockable() {
        return true;
    }

    /** The account from the launching intent, else the active (or default) account. */
    public AbstractAccount getAccount() {
        if (account == null) {
            account = AppLocator.accountManager().getAccountOrDefault(getIntent());
        }
        return account;
    }

    @Override
    protected void onStart() {
        super.onStart();
        pinLockHandler.onStart(this, getClass().getName() + "@" + System.identityHashCode(this), isPinLockable());
    }

    @Override
    protected void onStop() {
        super.onStop();
        pinLockHandler.onStop(getClass().getName() + "@" + System.identityHashCode(this), isPinLockable());
    }
}
