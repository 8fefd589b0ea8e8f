package com.evernote.account;

/**
 * What an identity names: a user id, an email address, an identity id, a phone number or a user
 * name. Callers branch on the declaration order (ordinal) as well as on the constants.
 */
public enum IdentityType {
    EVERNOTE_USERID(1),
    EMAIL(2),
    IDENTITYID(3),
    PHONE_NUMBER(4),
    USERNAME(5);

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
