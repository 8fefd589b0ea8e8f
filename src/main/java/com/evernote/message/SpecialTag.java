package com.evernote.message;

/**
 * A special marking of a message. The value is what the wire carries.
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
