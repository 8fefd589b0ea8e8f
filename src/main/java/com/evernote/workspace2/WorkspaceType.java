package com.evernote.workspace2;

/**
 * How a workspace is joined. The value is what the wire carries.
 */
public enum WorkspaceType {
    INVITE_ONLY(1),
    DISCOVERABLE(2);

    private final int value;

    WorkspaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static WorkspaceType findByValue(int value) {
        for (WorkspaceType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
