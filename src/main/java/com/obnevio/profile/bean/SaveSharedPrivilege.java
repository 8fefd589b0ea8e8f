package com.obnevio.profile.bean;

/** The answer of the saveSharedPrivilege call. */
public class SaveSharedPrivilege extends ProfileBaseBean {
}
