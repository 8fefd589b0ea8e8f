package com.evernote.account;

/**
 * The state of a super account. The app names no state, so a value read from the service is kept
 * only as unset.
 */
public enum Status {
    ;

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static Status findByValue(int value) {
        for (Status item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
