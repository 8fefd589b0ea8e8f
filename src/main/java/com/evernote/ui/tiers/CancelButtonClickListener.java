/*
 * Forwards a cancel-button click to the dialog's SubscriptionPickerListener through onCancel. When
 * no listener is set, it logs a warning and does nothing.
 */
package com.evernote.ui.tiers;

import android.view.View;

/* package */ class CancelButtonClickListener implements View.OnClickListener{

    final SubscriptionPickerDialog dialog ;

    /* package */ CancelButtonClickListener( final SubscriptionPickerDialog toModify ){
        dialog = toModify ;
    }

    @Override
    public void onClick(final View v) {
        // The listener is read at click time, so setListener can be called after this handler is
        // attached.
        if(dialog.listener  == null){
            SubscriptionPickerDialog.LOG.warn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!",null);
            return ;
        }
        dialog.listener.onCancel();
    }

}
