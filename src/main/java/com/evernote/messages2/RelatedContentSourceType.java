package com.evernote.messages2;

/**
 * A source of related content. The value is what the wire carries.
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
