// Stand-in for the service maker's published API types (not fetched): the error codes that the
// service sends in its user and system exceptions, by their wire values.
package com.evernote.edam.error;

public enum EdamErrorCode {
    UNKNOWN(1),
    BAD_DATA_FORMAT(2),
    PERMISSION_DENIED(3),
    INTERNAL_ERROR(4),
    DATA_REQUIRED(5),
    LIMIT_REACHED(6),
    QUOTA_REACHED(7),
    INVALID_AUTH(8),
    AUTH_EXPIRED(9),
    DATA_CONFLICT(10),
    ENML_VALIDATION(11),
    SHARD_UNAVAILABLE(12),
    LEN_TOO_SHORT(13),
    LEN_TOO_LONG(14),
    TOO_FEW(15),
    TOO_MANY(16),
    UNSUPPORTED_OPERATION(17),
    TAKEN_DOWN(18),
    RATE_LIMIT_REACHED(19),
    BUSINESS_SECURITY_LOGIN_REQUIRED(20),
    DEVICE_LIMIT_REACHED(21);

    private final int value;

    EdamErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The code with this wire value, or null for one that this client does not know. */
    public static EdamErrorCode findByValue(int value) {
        for (EdamErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
