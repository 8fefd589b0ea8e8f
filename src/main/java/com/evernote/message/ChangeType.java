package com.evernote.message;

/**
 * The kind of change to a message thread. The value is what the wire carries.
 */
public enum ChangeType {
    MESSAGE_THREAD_RENAMED(1);

    private final int value;

    ChangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ChangeType findByValue(int value) {
        for (ChangeType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
