package com.evernote.auth;

/**
 * What the service found for an identity that is used to sign in. The value is what the wire carries.
 */
public enum IdentityStatus {
    PHONE_NUMBER(1),
    VIRTUAL_PHONE(2),
    NOT_FOUND_USERNAME(3),
    NOT_FOUND_PHONE(4),
    NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(5);

    private final int value;

    IdentityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static IdentityStatus findByValue(int value) {
        for (IdentityStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
