/*
 * Singleton placeholder account whose session info is a shared no-op instance and whose
 * preferences are an always-empty implementation. Asking it to create a database throws
 * IOException, and invalidate does nothing, so the single INSTANCE can be handed out repeatedly.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.util.EmptySharedPreferences;

import java.io.IOException;

final class NoOpAccount extends AbstractAccount {
    public static final NoOpAccount INSTANCE = new NoOpAccount();

    private NoOpAccount() {
        super(0, false, false);
    }

    @Override
    @NonNull
    protected AppAccountInfo createSessionInfo() {
        return NoOpAccountInfo.INSTANCE;
    }

    @Override
    @NonNull
    protected SQLiteOpenHelper createDatabase() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @Override
    public void invalidate() {
    }

    @Override
    @NonNull
    protected SharedPreferences getPreferences() {
        return EmptySharedPreferences.INSTANCE;
    }
}
