package com.evernote.messages2;

/**
 * The kind of a source of related content. The app names no kind, so a value read from the service
 * is kept only as unset.
 */
public enum RelatedContentSourceType {
    ;

    private final int value;

    RelatedContentSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static RelatedContentSourceType findByValue(int value) {
        for (RelatedContentSourceType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
