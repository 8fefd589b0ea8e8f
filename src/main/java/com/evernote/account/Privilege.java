package com.evernote.account;

/**
 * The privilege that a share of a note grants. The value is what the wire carries.
 */
public enum Privilege {
    READ_NOTE(10),
    MODIFY_NOTE(20),
    FULL_ACCESS(30);

    private final int value;

    Privilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static Privilege findByValue(int value) {
        for (Privilege item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
