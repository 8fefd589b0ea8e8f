package com.evernote.account;

/**
 * The role of a user in a business. The value is what the wire carries.
 */
public enum BusinessRole {
    ADMIN(1),
    NORMAL(2);

    private final int value;

    BusinessRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static BusinessRole findByValue(int value) {
        for (BusinessRole item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
