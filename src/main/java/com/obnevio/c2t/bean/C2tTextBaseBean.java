package com.obnevio.c2t.bean;

import androidx.annotation.Keep;

/**
 * A c2t tip's text in Chinese and in English; either may be missing.
 */
@Keep
public class C2tTextBaseBean {
    private String cn;
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }
}
