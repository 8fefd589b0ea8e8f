package com.evernote.util;

class ErrorToMinusOne implements i.a.k0.j_2<Throwable, Integer> {
    ErrorToMinusOne(AppNavigation navigation) {}

    public Integer apply(Throwable error) {
        return Integer.valueOf(-1);
    }
}
