package com.evernote.message;

/**
 * The audit state of a message. The value is what the wire carries.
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
