package com.evernote.invitation;

/**
 * The kind of recipient a membership is for. The value is what the wire and the database carry.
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
