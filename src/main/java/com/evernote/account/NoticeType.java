package com.evernote.account;

/**
 * The notice the service attaches to a subscription, shown until the notice's expiration date. The
 * app names no kind, so a value read from the service is kept only as unset.
 */
public enum NoticeType {
    ;

    private final int value;

    NoticeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static NoticeType findByValue(int value) {
        for (NoticeType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
