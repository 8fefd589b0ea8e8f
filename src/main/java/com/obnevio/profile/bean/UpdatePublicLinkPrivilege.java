package com.obnevio.profile.bean;

/** The answer of the updatePublicLinkPrivilege call. */
public class UpdatePublicLinkPrivilege extends ProfileBaseBean {
}
