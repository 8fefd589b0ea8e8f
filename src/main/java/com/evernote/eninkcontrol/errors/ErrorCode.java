package com.evernote.eninkcontrol.errors;

/**
 * A failure of the ink control, told by its code: 1 an image that cannot be read, 2 an image
 * that cannot be decoded even downsampled, 8 a notebook that cannot be opened.
 */
public class ErrorCode extends Exception {
    private final int code;

    public ErrorCode(int code) {
        super("ink control error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
