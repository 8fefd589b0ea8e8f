package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/** The note that the discovery note page reports through its bridge. */
@Keep
public class BlogNote {
    public NoteFeedsItem blogNote;
}
