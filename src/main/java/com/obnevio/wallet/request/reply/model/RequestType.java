/*
 * Maps each request source to a numeric code; the nonzero codes 1, 2 and 4 are distinct powers of
 * two, and 0 marks an unknown type.
 */
package com.obnevio.wallet.request.reply.model;

public enum RequestType {
    UNKNOWN_REQUEST_TYPE(0x0),
    YX_CLIENT(0x1),
    WECHAT(0x2),
    VOICE_NOTE_APP(0x4);

    public int requestType;
    RequestType(int requestType) {
        this.requestType = requestType;
    }
}
