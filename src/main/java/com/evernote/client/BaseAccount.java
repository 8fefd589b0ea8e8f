package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.EvernoteDatabaseHelper;

import java.io.IOException;

/**
 * Base account implementation that provides minimal account functionality without having to declare a subclass.
 * There are no guarantees on what functionality may or may not work properly.
 */
class BaseAccount extends AbstractAccount {
    private final AppAccountInfo accountInfo;

    /**
     * Create a new instance
     *
     * @param accountInfo a non-null {@link AppAccountInfo}
     */
    BaseAccount(@NonNull AppAccountInfo accountInfo) {
        // The single-argument constructor marks the account as pending logout.
        super(accountInfo.accountId, true, true);
        this.accountInfo = accountInfo;
    }

    BaseAccount(@NonNull AppAccountInfo accountInfo, boolean logoutPending) {
        super(accountInfo.accountId, logoutPending, true);
        this.accountInfo = accountInfo;
    }

    @NonNull
    @Override
    protected AppAccountInfo createSessionInfo() {
        return accountInfo;
    }

    @Override
    protected @NonNull
    SQLiteOpenHelper createDatabase() throws IOException {
        // The database helper is obtained per account from a shared factory that is keyed by this
        // account.
        return EvernoteDatabaseHelper.getInstance(Evernote.getAppContext(), this);
    }

    @Override
    protected @NonNull
    SharedPreferences getPreferences() {
        // Each user gets a private preferences file named after the decimal user id. For example,
        // user 42 uses the file "42".
        return Evernote.getAppContext().getSharedPreferences(String.valueOf(getUserId()), Context.MODE_PRIVATE);
    }

}
