package com.evernote.account;

/**
 * The notice the service attaches to a subscription, shown until the notice's expiration date.
 * Nothing in the app branches on a particular kind.
 */
public enum NoticeType {
    SUBSCRIPTION_EXPIRING(1),
    SUBSCRIPTION_EXPIRED(2);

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
