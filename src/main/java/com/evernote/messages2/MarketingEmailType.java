package com.evernote.messages2;

/**
 * A marketing email the service can send. The value is what the wire carries.
 */
public enum MarketingEmailType {
    DESKTOP_UPSELL(1);

    private final int value;

    MarketingEmailType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static MarketingEmailType findByValue(int value) {
        for (MarketingEmailType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
