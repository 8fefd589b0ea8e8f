package com.evernote.cardscan.socialsearch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a social search found about the person on a scanned card: name, job, company, emails,
 * phones and links, each field with the source it came from.
 */
public class SocialProfile {

    /** The fields whose source is recorded. */
    public enum SocialProfileField {
        FORMATTED_NAME,
        JOB_TITLE,
        COMPANY,
        LINKEDIN_PROFILE_URL
    }

    /** Where a value was found. */
    public enum SocialProfileSource {
        LINKEDIN,
        ADDRESS_BOOK,
        FACEBOOK,
        UNKNOWN
    }

    public String name;
    public String jobTitle;
    public String company;
    public String linkedInUrl;
    public List<SocialEmail> emails = new ArrayList<>();
    public List<SocialPhone> phones = new ArrayList<>();
    public List<Uri> urls = new ArrayList<>();
    private final Map<SocialProfileField, SocialProfileSource> sources = new EnumMap<>(SocialProfileField.class);

    /** Records where the field's value came from. */
    public void setField(SocialProfileField field, SocialProfileSource source) {
        sources.put(field, source);
    }

    /** Where the field's value came from; UNKNOWN when that was not recorded. */
    public SocialProfileSource getField(SocialProfileField field) {
        SocialProfileSource source = sources.get(field);
        return source != null ? source : SocialProfileSource.UNKNOWN;
    }
}
