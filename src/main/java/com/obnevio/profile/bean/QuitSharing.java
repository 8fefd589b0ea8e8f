package com.obnevio.profile.bean;

/** The answer of the quitSharing call. */
public class QuitSharing extends ProfileBaseBean {
}
