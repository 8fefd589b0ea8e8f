package com.evernote.account;

/**
 * Who provides a super account. The app names no provider, so a value read from the service is
 * kept only as unset.
 */
public enum Provider {
    ;

    private final int value;

    Provider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static Provider findByValue(int value) {
        for (Provider item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
