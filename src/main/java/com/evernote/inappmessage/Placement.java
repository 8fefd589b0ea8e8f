package com.evernote.inappmessage;

/**
 * Where an in-app message is shown. The value is what the wire carries.
 */
public enum Placement {
    FULLSCREEN(1),
    CARD(2),
    BANNER(3);

    private final int value;

    Placement(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static Placement findByValue(int value) {
        for (Placement item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
