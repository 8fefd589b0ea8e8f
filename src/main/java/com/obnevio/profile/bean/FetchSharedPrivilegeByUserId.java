package com.obnevio.profile.bean;

/** The answer of the fetchSharedPrivilegeByUserId call. */
public class FetchSharedPrivilegeByUserId extends ProfileBaseBean {
}
