/*
 * Turns a next-button click into a plan choice. It reads which of the dialog's radio buttons is
 * checked and the dialog's isMonthlySubscription flag, picks one of the two prices it was built
 * with, and passes that price and a monthly flag to the dialog's listener. Without a listener it
 * logs a warning and returns.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

/* package */ class NextButtonClickListener implements View.OnClickListener{

    final SubscriptionPickerDialog dialog ;
    final Price monthlyPrice ;
    final Price yearlyPrice ;

    /* package */ NextButtonClickListener( final SubscriptionPickerDialog toModify ,
                                          final Price monthlyPrice ,
                                          final Price yearlyPrice ){
        dialog = toModify ;
        this.monthlyPrice = monthlyPrice ;
        this.yearlyPrice = yearlyPrice ;
    }

    @Override
    public void onClick(final View v) {
        if( dialog.listener == null ){
            SubscriptionPickerDialog.LOG.warn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!",null);
            return ;
        }

        final Price selectedPrice ;
        final boolean isMonthly ;
        // With isMonthlySubscription false, as the dialog sets it, a checked first button gives
        // the yearlyPrice field with isMonthly true, and a checked second button gives the
        // monthlyPrice field with isMonthly false. A true flag swaps both results.
        if(  dialog.firstOption.radioButton.isChecked() ){
            if( dialog.isMonthlySubscription ){
                selectedPrice = monthlyPrice ;
            }else{
                selectedPrice = yearlyPrice ;
            }
            isMonthly = !dialog.isMonthlySubscription ;
        }else{
            if( dialog.isMonthlySubscription ){
                selectedPrice = yearlyPrice ;
            }else{
                selectedPrice = monthlyPrice ;
            }
            isMonthly = dialog.isMonthlySubscription ;
        }
        SubscriptionPickerDialog.LOG.debug("init/mNextButtonTextView - selectedPrice = " + selectedPrice + "; isMonthlySubscription = " + isMonthly,null);

        dialog.listener.onPlanSelected(selectedPrice,isMonthly);
    }

}
