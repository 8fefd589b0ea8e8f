/*
 * Opens the account verification screen, with VerifyAccountFragment as its content and PIN lock
 * enabled. createIntent builds an explicit intent with no extras. buildDialog only passes its
 * arguments to the superclass.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;

public class VerifyAccountActivity extends EvernoteFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyAccountActivity.class);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyAccountFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    protected Dialog buildDialog(int id, int groupId, FragmentManager fm) {
        return super.buildDialog(id, groupId, fm);
    }
}
