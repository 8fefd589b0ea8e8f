package com.evernote.account;

/**
 * Whether an item can be moved into a container, or which privilege it lacks. The value is what the wire carries.
 */
public enum CanMoveToContainerValue {
    CAN_BE_MOVED(1),
    INSUFFICIENT_ENTITY_PRIVILEGE(2),
    INSUFFICIENT_CONTAINER_PRIVILEGE(3);

    private final int value;

    CanMoveToContainerValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static CanMoveToContainerValue findByValue(int value) {
        for (CanMoveToContainerValue item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
