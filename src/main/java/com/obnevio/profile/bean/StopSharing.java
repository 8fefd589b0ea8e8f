package com.obnevio.profile.bean;

/** The answer of the stopSharing call. */
public class StopSharing extends ProfileBaseBean {
}
