/*
 * Ignores the value passed in and answers from both fields of the shared LaunchResults instead.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

/** Whether either OEM source found something to show. */
class SplashNetworkResultMapper implements Function<Boolean, Boolean> {
    private final HomeActivity.LaunchResults results;

    SplashNetworkResultMapper(HomeActivity.LaunchResults results) {
        this.results = results;
    }

    @Override
    public Boolean apply(Boolean first) {
        // A null result counts as not found.
        return Boolean.TRUE.equals(results.firstResult) || Boolean.TRUE.equals(results.secondResult);
    }
}
