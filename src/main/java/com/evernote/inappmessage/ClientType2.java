package com.evernote.inappmessage;

/**
 * The kind of client that asks for in-app messages. The value is what the wire carries.
 */
public enum ClientType2 {
    ANDROID_NEW(1);

    private final int value;

    ClientType2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ClientType2 findByValue(int value) {
        for (ClientType2 item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
