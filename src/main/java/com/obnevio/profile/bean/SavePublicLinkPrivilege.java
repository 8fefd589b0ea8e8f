package com.obnevio.profile.bean;

/** The answer of the savePublicLinkPrivilege call. */
public class SavePublicLinkPrivilege extends ProfileBaseBean {
}
