package com.evernote.workspace2;

/**
 * The privilege a member holds in a workspace, from reading to editing and managing it; the values
 * rise with the privilege.
 */
public enum WorkspacePrivilege {
    READ(1),
    EDIT(2),
    EDIT_AND_MANAGE(3);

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
