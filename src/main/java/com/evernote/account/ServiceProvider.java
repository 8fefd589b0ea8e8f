package com.evernote.account;

/**
 * A third-party service that an account can be linked to. The value is what the wire carries.
 */
public enum ServiceProvider {
    GOOGLE(1);

    private final int value;

    ServiceProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ServiceProvider findByValue(int value) {
        for (ServiceProvider item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
