package com.obnevio.profile.bean;

/** The answer of the deleteSharedPrivilege call. */
public class DeleteSharedPrivilege extends ProfileBaseBean {
}
