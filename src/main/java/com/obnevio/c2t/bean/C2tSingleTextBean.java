package com.obnevio.c2t.bean;

import androidx.annotation.Keep;

/**
 * One c2t tip of the "eb_profile_c2t" config: whether it shows, its text, and the page its tap
 * opens.
 */
@Keep
public class C2tSingleTextBean {
    private boolean enable;
    private C2tTextBaseBean text;
    private String url;

    public boolean isEnable() {
        return enable;
    }

    public C2tTextBaseBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
