package com.evernote.messages2;

/**
 * A feature whose availability the service reports. The value is what the wire carries.
 */
public enum FeatureKey {
    WORKSPACES(1);

    private final int value;

    FeatureKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static FeatureKey findByValue(int value) {
        for (FeatureKey item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
