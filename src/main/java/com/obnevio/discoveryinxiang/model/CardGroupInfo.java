package com.obnevio.discoveryinxiang.model;

/**
 * A card group of the discovery page as the server sends it; CardGroupRepository parses it with
 * Gson, caches it by holder id and hands it to its callback, and reads none of its fields.
 */
public class CardGroupInfo {
}
