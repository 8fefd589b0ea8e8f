package com.evernote.util;

class ErrorToMinusOneAlt implements io.reactivex.functions.Function<Throwable, Integer> {
    ErrorToMinusOneAlt(AppNavigation navigation) {}

    public Integer apply(Throwable error) {
        return Integer.valueOf(-1);
    }
}
