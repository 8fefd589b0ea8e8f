package com.evernote.invitation;

/**
 * Who an invitation goes to. The value is what the wire carries.
 */
public enum RecipientType {
    USER(1);

    private final int value;

    RecipientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static RecipientType findByValue(int value) {
        for (RecipientType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
