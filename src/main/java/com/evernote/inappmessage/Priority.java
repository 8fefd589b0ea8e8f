package com.evernote.inappmessage;

/**
 * How urgently an in-app message is shown. The value is what the wire carries.
 */
public enum Priority {
    IMMEDIATE(1),
    HIGH(2);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static Priority findByValue(int value) {
        for (Priority item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
