/*
 * RxJava error mapper that turns any Throwable into -1, the same "no version" value
 * ChannelVersionReader returns.
 */
package com.evernote.util;

class ErrorToMinusOne implements io.reactivex.functions.Function<Throwable, Integer> {
    ErrorToMinusOne(AppNavigation navigation) {}

    public Integer apply(Throwable error) {
        return Integer.valueOf(-1);
    }
}
