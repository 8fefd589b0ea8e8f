package com.evernote.thrift.notestore;

/** The privilege a member or an invitation holds on a shared notebook. */
public enum ShareRelationshipPrivilegeLevel {
    READ_NOTEBOOK(1),
    READ_NOTEBOOK_PLUS_ACTIVITY(2),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(3),
    FULL_ACCESS(4);

    private final int value;

    ShareRelationshipPrivilegeLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static ShareRelationshipPrivilegeLevel findByValue(int value) {
        for (ShareRelationshipPrivilegeLevel item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
