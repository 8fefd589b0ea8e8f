package com.evernote.account;

/**
 * The service level of an account; values are consecutive, so the next level is the value plus one. The value is what the wire carries.
 */
public enum ServiceLevel {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5);

    private final int value;

    ServiceLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ServiceLevel findByValue(int value) {
        for (ServiceLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
