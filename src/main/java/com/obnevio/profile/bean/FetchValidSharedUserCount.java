package com.obnevio.profile.bean;

/** The answer of the fetchValidSharedUserCount call. */
public class FetchValidSharedUserCount extends ProfileBaseBean {
}
