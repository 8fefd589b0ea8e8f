package com.obnevio.discoveryinxiang.model;

/**
 * A topic tag of the discovery hub.
 */
public class TagInfo {
    public String name;
}
