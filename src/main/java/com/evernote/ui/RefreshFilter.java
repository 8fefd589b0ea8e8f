/*
 * RxJava filter that logs each refresh flag and lets only true values through.
 */
package com.evernote.ui;

final class RefreshFilter implements io.reactivex.functions.Predicate<Boolean> {

    RefreshFilter() {
    }

    @Override
    public boolean test(Boolean filter) throws Exception {
        HomeActivity.log.debug("refreshObs(): filter:" + filter, null);
        return filter.booleanValue();
    }
}
