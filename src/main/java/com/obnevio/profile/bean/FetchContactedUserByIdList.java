package com.obnevio.profile.bean;

/** The answer of the fetchContactedUserByIdList call. */
public class FetchContactedUserByIdList extends ProfileBaseBean {
}
