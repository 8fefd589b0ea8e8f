/*
 * Stores the has-messages flag from an Rx stream in the shared LaunchResults holder, logs it, and
 * passes the value on unchanged.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

final class HasMessagesFunction implements Function<Boolean, Boolean> {
    final HomeActivity.LaunchResults holder;

    HasMessagesFunction(HomeActivity.LaunchResults holder) {
        this.holder = holder;
    }

    @Override
    public Boolean apply(Boolean hasMessages) throws Exception {
        // OemErrorPredicate reads this field later to tell whether the check ever reported.
        this.holder.secondResult = hasMessages;
        HomeActivity.log.debug("messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = " + this.holder.secondResult, null);
        return hasMessages;
    }

}
