package com.evernote.message;

/**
 * The review state the service gives a message. The app names no state, so a value read from the
 * service is kept only as unset.
 */
public enum AuditStatus {
    ;

    private final int value;

    AuditStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static AuditStatus findByValue(int value) {
        for (AuditStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
