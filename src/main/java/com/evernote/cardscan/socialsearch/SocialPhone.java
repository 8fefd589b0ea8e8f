package com.evernote.cardscan.socialsearch;

/**
 * A phone number of a social profile and where it was found.
 */
public class SocialPhone {
    public final String number;
    public final SocialProfile.SocialProfileSource source;

    public SocialPhone(String number, SocialProfile.SocialProfileSource source) {
        this.number = number;
        this.source = source;
    }
}
