/*
 * Rx filter that passes a value only when it is false, logging each decision.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

final class MessageCheckFilter implements Predicate<Boolean> {
    @Override
    public boolean test(Boolean dismissed) throws Exception {
        HomeActivity.log.debug("messageCheckObs(): filter:" + !dismissed, null);
        return !dismissed;
    }
}
