package com.evernote.messages2;

/** When the tier selection screen may be shown: at once, or at a suitable moment. */
public enum TsdTiming {
    IMMEDIATELY(1),
    SUITABLE(2);

    private final int value;

    TsdTiming(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static TsdTiming findByValue(int value) {
        for (TsdTiming item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
