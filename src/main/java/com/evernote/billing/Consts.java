package com.evernote.billing;

/** Response codes of the Play billing service. */
public final class Consts {

    public enum ResponseCode {
        RESULT_OK
    }

    private Consts() {
    }
}
