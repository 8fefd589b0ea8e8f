package com.evernote.inappmessage;

/**
 * The kind of an in-app messaging event. The value is what the wire carries.
 */
public enum EventType {
    EVENT(1),
    PAGE_VIEW(2),
    DATA_WAREHOUSE(3);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static EventType findByValue(int value) {
        for (EventType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
