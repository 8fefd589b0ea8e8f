/*
 * Opens the password check screen, with VerifyPasswordFragment as its content and PIN lock
 * enabled. createIntent builds the launching intent and puts the user name and the expunge
 * parameters in it as extras.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyPasswordFragment;

public class VerifyPasswordActivity extends EvernoteFragmentActivity {
    public static Intent createIntent(Context context, String userName, ExpungeUserParam param) {
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        // The extra keys must match the ones the fragment reads when it looks for these values.
        intent.putExtra("user_name_extra", userName);
        intent.putExtra("expunge_user_param_extra" ,param);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyPasswordFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }


}
