package com.evernote.auth;

/**
 * What kind of account a login names, as LoginInfo carries it. The value is what the wire carries.
 */
public enum BusinessUserType {
    PERSONAL(1),
    BUSINESS(2),
    BUSINESS_ONLY(3);

    private final int value;

    BusinessUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static BusinessUserType findByValue(int value) {
        for (BusinessUserType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
