package com.obnevio.profile.bean;

/** The answer of the sendPublicLinkInvitationEmail call. */
public class SendPublicLinkInvitationEmail extends ProfileBaseBean {
}
