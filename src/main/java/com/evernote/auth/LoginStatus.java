package com.evernote.auth;

/**
 * How a user can sign in with what was entered. The value is what the wire carries.
 */
public enum LoginStatus {
    PASSWORD(1),
    NOT_FOUND(2),
    INVALID_FORMAT(3),
    INVITE_PENDING(4),
    PASSWORD_RESET(5),
    SSO(6);

    private final int value;

    LoginStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if none has it.
     */
    public static LoginStatus findByValue(int value) {
        for (LoginStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
