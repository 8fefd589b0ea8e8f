package com.evernote.api.types;

/** The kinds of related content the service may return beside related notes. */
public enum RelatedContentType {
    NEWS_ARTICLE(1),
    PROFILE_PERSON(2),
    PROFILE_ORGANIZATION(3);

    private final int value;

    RelatedContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static RelatedContentType findByValue(int value) {
        for (RelatedContentType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
