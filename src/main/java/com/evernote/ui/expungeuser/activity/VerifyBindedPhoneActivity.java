/*
 * Opens the screen that checks the bound phone, with VerifyBindedPhoneFragment as its content and
 * PIN lock enabled. createIntent builds an explicit intent that carries no extras.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;

public class VerifyBindedPhoneActivity extends EvernoteFragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyBindedPhoneActivity.class);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyBindedPhoneFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }


}
