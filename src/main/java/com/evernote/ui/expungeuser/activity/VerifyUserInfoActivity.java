/*
 * Opens the user info check screen, with VerifyUserInfoFragment as its content and PIN lock
 * enabled. createIntent adds the expunge parameters under the same extra key that
 * VerifyPasswordActivity uses.
 */
package com.evernote.ui.expungeuser.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;

public class VerifyUserInfoActivity extends EvernoteFragmentActivity {

    public static Intent createIntent(Context context, ExpungeUserParam param) {
        Intent intent = new Intent(context, VerifyUserInfoActivity.class);
        intent.putExtra("expunge_user_param_extra" ,param);
        return intent;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new VerifyUserInfoFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

}
