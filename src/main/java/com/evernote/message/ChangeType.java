package com.evernote.message;

/** What changed in a message thread: its name, or who takes part in it. */
public enum ChangeType {
    MESSAGE_THREAD_RENAMED(1),
    PARTICIPANT_ADDED(2),
    PARTICIPANT_REMOVED(3);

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
