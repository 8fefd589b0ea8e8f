package com.evernote.workspace2;

/**
 * The privilege a member or invitee has in a workspace; the members list shows READ up to EDIT_AND_MANAGE. The value is what the wire and the database carry.
 */
public enum WorkspacePrivilege {
    READ(10),
    EDIT(20),
    EDIT_AND_MANAGE(30);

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
