package com.evernote.account;

/**
 * The kind of identifier that identifies a user. The value is what the wire carries.
 */
public enum IdentityType {
    EVERNOTE_USERID(1),
    USERNAME(2),
    EMAIL(3),
    PHONE_NUMBER(4),
    IDENTITYID(5);

    private final int value;

    IdentityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static IdentityType findByValue(int value) {
        for (IdentityType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
