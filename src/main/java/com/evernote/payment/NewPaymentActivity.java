/*
 * An activity that opts out of the PIN lock and adds nothing else.
 */
package com.evernote.payment;

import com.evernote.ui.EvernoteFragmentActivity;

public class NewPaymentActivity extends EvernoteFragmentActivity {

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
