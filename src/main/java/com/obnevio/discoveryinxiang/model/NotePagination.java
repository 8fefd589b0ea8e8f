package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/** Where the next page of a list starts; empty when there is none. */
@Keep
public class NotePagination {
    public String pageBreak;
}
