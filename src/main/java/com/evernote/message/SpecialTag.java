package com.evernote.message;

/**
 * A mark the service gives some messages. The app names no mark, so a value read from the service
 * is kept only as unset.
 */
public enum SpecialTag {
    ;

    private final int value;

    SpecialTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static SpecialTag findByValue(int value) {
        for (SpecialTag item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
