/*
 * Maps two promotion kinds to their integer wire values and back.
 */
package com.evernote.messages2;

public enum PromotionType {
    REGULAR_TSD(1),
    TARGETED_UPSELL(2);

    private final int value;

    PromotionType(int i) {
        this.value = i;
    }

    /**
     * Reverse lookup: any value other than 1 or 2 yields null, which callers must handle.
     */
    public static PromotionType findByValue(int i) {
        if (i == 1) {
            return REGULAR_TSD;
        }
        if (i != 2) {
            return null;
        }
        return TARGETED_UPSELL;
    }

    public int getValue() {
        return this.value;
    }
}
