package com.evernote.edam.type;

/**
 * The privilege a share of a notebook grants. The share dialog maps positions 0 and 2 to viewing,
 * 1 to editing and 4 and 5 to full access, so the declaration order is part of the contract.
 */
public enum SharePrivilege {
    READ_NOTEBOOK(1),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
    READ_NOTEBOOK_PLUS_ACTIVITY(3),
    GROUP(4),
    FULL_ACCESS(5),
    BUSINESS_FULL_ACCESS(6);

    private final int value;

    SharePrivilege(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static SharePrivilege findByValue(int value) {
        for (SharePrivilege item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
