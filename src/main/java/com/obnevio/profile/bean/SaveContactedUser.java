package com.obnevio.profile.bean;

/** The answer of the saveContactedUser call. */
public class SaveContactedUser extends ProfileBaseBean {
}
