package com.obnevio.profile.bean;

/** The answer of the joinSharedNote call. */
public class JoinSharedNote extends ProfileBaseBean {
}
