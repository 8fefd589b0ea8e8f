package com.evernote.cardscan.linkedin;

import java.util.Date;

/**
 * A finished LinkedIn sign-in: the access token, when it expires and the scope it grants.
 */
public class LinkedInAuthResult {
    public final String accessToken;
    public final Date expirationDate;
    public final String scope;

    public LinkedInAuthResult(String accessToken, Date expirationDate, String scope) {
        this.accessToken = accessToken;
        this.expirationDate = expirationDate;
        this.scope = scope;
    }
}
