package com.evernote.sharing2;

/** The privilege a member or an invitation holds on a shared notebook. */
public enum PrivilegeLevel {
    READ_NOTEBOOK(1),
    READ_NOTEBOOK_PLUS_ACTIVITY(2),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(3),
    FULL_ACCESS(4);

    private final int value;

    PrivilegeLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static PrivilegeLevel findByValue(int value) {
        for (PrivilegeLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
