package com.evernote.api.account;

/** The kind of container an item belongs to. */
public enum ContainerType {
    NOTEBOOK(1),
    WORKSPACE(2);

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
