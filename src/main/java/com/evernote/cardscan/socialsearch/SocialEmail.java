package com.evernote.cardscan.socialsearch;

/**
 * An email address of a social profile and where it was found.
 */
public class SocialEmail {
    public final String address;
    public final SocialProfile.SocialProfileSource source;

    public SocialEmail(String address, SocialProfile.SocialProfileSource source) {
        this.address = address;
        this.source = source;
    }
}
