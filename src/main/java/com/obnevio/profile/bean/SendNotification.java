package com.obnevio.profile.bean;

/** The answer of the sendNotification call. */
public class SendNotification extends ProfileBaseBean {
}
