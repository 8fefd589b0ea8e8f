package com.evernote.util;

class ErrorToMinusOneAlt implements i.a.k0.j_2<Throwable, Integer> {
    ErrorToMinusOneAlt(AppNavigation navigation) {}

    public Integer apply(Throwable error) {
        return Integer.valueOf(-1);
    }
}
