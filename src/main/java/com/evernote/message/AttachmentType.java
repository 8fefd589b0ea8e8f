package com.evernote.message;

/**
 * What a message attachment points at. The value is what the wire carries.
 */
public enum AttachmentType {
    NOTE(1),
    NOTEBOOK(2);

    private final int value;

    AttachmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static AttachmentType findByValue(int value) {
        for (AttachmentType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
