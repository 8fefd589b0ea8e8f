package com.evernote.inappmessage;

/**
 * The kind of client that asks for in-app messages. The value is what the wire carries.
 */
public enum ClientType {
    ANDROID_NEW(1);

    private final int value;

    ClientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ClientType findByValue(int value) {
        for (ClientType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
