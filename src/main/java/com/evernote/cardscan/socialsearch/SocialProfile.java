package com.evernote.cardscan.socialsearch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A person found by a social search for a card's email address: name, job, company, emails,
 * phones, picture URLs and LinkedIn page, each single field with the source it came from.
 */
public class SocialProfile {

    /** The single-valued fields of a profile. */
    public enum SocialProfileField {
        FORMATTED_NAME,
        JOB_TITLE,
        COMPANY,
        LINKEDIN_PROFILE_URL
    }

    /** Where a profile value was found. */
    public enum SocialProfileSource {
        LINKEDIN,
        ADDRESS_BOOK,
        FACEBOOK
    }

    public String name;
    public String jobTitle;
    public String company;
    public String linkedInUrl;
    public List<SocialEmail> emails = new ArrayList<>();
    public List<SocialPhone> phones = new ArrayList<>();
    /** The profile's picture URLs. */
    public List<Uri> urls = new ArrayList<>();

    private final Map<SocialProfileField, SocialProfileSource> sources = new EnumMap<>(SocialProfileField.class);

    /** The source of a single field, or null when the field was not found. */
    public SocialProfileSource getField(SocialProfileField field) {
        return sources.get(field);
    }

    /** Records where a single field was found. */
    public void setField(SocialProfileField field, SocialProfileSource source) {
        sources.put(field, source);
    }
}
