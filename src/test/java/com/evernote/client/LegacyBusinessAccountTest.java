package com.evernote.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evernote.AppPrefs;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A member of a legacy business (a personal plan with a business id) gets a second account from the
 * account manager, kept under the negated user id: it works on the helpers of the account it wraps,
 * and invalidating it invalidates that account.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyBusinessAccountTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theLegacyBusinessAccountUsesTheHelpersOfTheAccountItWrapsAndInvalidatesIt() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(4331);
        account.getSessionInfo().setBusinessId(77);
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));

        AbstractAccount legacy = accountManager.getAccountForId(-4331);
        assertTrue(legacy instanceof LegacyBusinessAccount);
        assertSame(legacy, accountManager.getActiveAccount());
        assertSame(account.getNoteProvider(), legacy.getNoteProvider());
        assertSame(account.getSearchHelper(), legacy.getSearchHelper());
        assertSame(account.getAccountSettings(), legacy.getAccountSettings());
        assertSame(account.getDatabase(), legacy.getDatabase());

        legacy.invalidate();
        assertFalse(account.isOpen());
    }

    @Test
    public void aResetWhoseStoredListHasNoAccountListsNone() {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(4332);
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        assertFalse(accountManager.getAccountList(false).isEmpty());

        AppPrefs.prefUseridList.set("");
        accountManager.reset();
        assertTrue(accountManager.getAccountList(false).isEmpty());
    }
}
