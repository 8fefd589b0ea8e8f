package com.evernote.account;

/**
 * The kind of identifier that a contact carries. The value is what the wire carries.
 */
public enum ContactType {
    EVERNOTE(1),
    SMS(2),
    EMAIL(3);

    private final int value;

    ContactType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ContactType findByValue(int value) {
        for (ContactType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
