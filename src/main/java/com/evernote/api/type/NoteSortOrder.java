package com.evernote.api.type;

/** The order in which the service returns notes of a search. */
public enum NoteSortOrder {
    UPDATED(1);

    private final int value;

    NoteSortOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static NoteSortOrder findByValue(int value) {
        for (NoteSortOrder item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
