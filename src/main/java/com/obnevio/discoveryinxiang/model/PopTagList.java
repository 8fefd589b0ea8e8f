package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/** The popular topic tags of the discovery hub, most used first. */
@Keep
public class PopTagList {
    public List<TagInfo> tags;
}
