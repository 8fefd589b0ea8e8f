package com.obnevio.profile.bean;

/** The answer of the fetchContactedUserList call. */
public class FetchContactedUserList extends ProfileBaseBean {
}
