package com.evernote.ui.pinlock;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

/**
 * An activity that the pin lock covers: while the pin lock is on and has timed out, bringing it to
 * the front opens the pin screen first. A screen that must stay open says so in isPinLockable.
 */
public abstract class LockableActivity extends AppCompatActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(LockableActivity.class);

    protected final PinLockHandler pinLockHandler = new PinLockHandler();

    /** The account from the launching intent, else the active (or default) account. */
    public AbstractAccount getAccount() {
        return AppLocator.accountManager().getAccountOrDefault(getIntent());
    }

    public boolean isPinLockable() {
        return true;
    }

    protected String getLockTag() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pinLockHandler.onStart(this, getLockTag(), isPinLockable());
    }

    @Override
    protected void onStop() {
        super.onStop();
        pinLockHandler.onStop(getLockTag(), isPinLockable());
    }
}
