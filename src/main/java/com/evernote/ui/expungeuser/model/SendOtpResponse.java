/*
 * Gson model of the send-code reply: a success flag, the session id later sent with the code
 * check, a message and error codes.
 */
package com.evernote.ui.expungeuser.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SendOtpResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("sessionId")
    public String sessionId;
    /**
     * Read from the JSON key "c", not "message".
     */
    @SerializedName("c")
    public String message;
    @SerializedName("errors")
    public List<ResponseError> errors;

    public final static class ResponseError {
        @SerializedName("code")
        public String code;
    }
}
