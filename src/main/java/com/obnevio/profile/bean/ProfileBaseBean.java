package com.obnevio.profile.bean;

/**
 * The answer of a profile or privilege call, posted on the bus: httpCode is the HTTP status (or the
 * local 404/500 when the call could not be made) and code the status in the body.
 */
public class ProfileBaseBean {
    public int httpCode;
    public int code;
}
