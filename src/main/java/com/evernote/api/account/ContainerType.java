package com.evernote.api.account;

/**
 * The kind of container an item belongs to. The app names no kind, so a value read from the
 * service is kept only as unset.
 */
public enum ContainerType {
    ;

    private final int value;

    ContainerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ContainerType findByValue(int value) {
        for (ContainerType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
