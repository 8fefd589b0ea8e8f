package com.obnevio.profile.bean;

/** The answer of the searchContactedUserList call. */
public class SearchContactedUserList extends ProfileBaseBean {
}
