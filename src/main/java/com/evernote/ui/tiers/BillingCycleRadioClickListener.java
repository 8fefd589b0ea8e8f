/*
 * A click handler shared by the subscription picker's two radio buttons that makes them act as one
 * exclusive group. Each click checks the clicked button and unchecks the other.
 */
package com.evernote.ui.tiers;

import android.view.View;
import android.widget.RadioButton;

/* package */ class BillingCycleRadioClickListener implements View.OnClickListener{

    final SubscriptionPickerDialog dialog ;

    /* package */ BillingCycleRadioClickListener( final SubscriptionPickerDialog toModify ){
        dialog = toModify ;
    }

    @Override
    public void onClick(final View v) {
        final RadioButton firstButton = dialog.firstOption.radioButton;
        // Buttons are compared by identity, so clicking a button that is already checked leaves it
        // checked.
        firstButton.setChecked( (v == firstButton) );
        final RadioButton secondButton = dialog.secondOption.radioButton;
        secondButton.setChecked( (v == secondButton) );
    }
}
