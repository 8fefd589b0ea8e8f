package com.evernote.api.type;

/** Whether a shared notebook shows in the recipient's list. */
public enum RecipientStatus {
    NOT_IN_MY_LIST(1);

    private final int value;

    RecipientStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static RecipientStatus findByValue(int value) {
        for (RecipientStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
