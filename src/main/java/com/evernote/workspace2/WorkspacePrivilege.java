package com.evernote.workspace2;

/**
 * What a member may do in a workspace. The value is what the wire carries.
 */
public enum WorkspacePrivilege {
    READ(1),
    EDIT_AND_MANAGE(2);

    private final int value;

    WorkspacePrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static WorkspacePrivilege findByValue(int value) {
        for (WorkspacePrivilege item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
