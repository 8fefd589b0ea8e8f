package com.obnevio.discoveryinxiang.model;

/**
 * Config of the discovery hub; the shown code reads none of its fields.
 */
public class EverhubConfig {
}
