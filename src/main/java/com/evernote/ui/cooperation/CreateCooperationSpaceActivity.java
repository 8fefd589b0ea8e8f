/*
 * Hosts the fragment that creates a cooperation space and is started through launch from any
 * Activity.
 */
package com.evernote.ui.cooperation;

import android.app.Activity;
import android.content.Intent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

public class CreateCooperationSpaceActivity extends EvernoteFragmentActivity {

    /**
     * The given Activity serves as both the Intent context and the starter, and the Intent carries
     * no extras.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, CreateCooperationSpaceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new CreateCooperationSpaceFragment();
    }

    @Override
    public String getGAName() {
        return "CooperationSpaceTrashActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
