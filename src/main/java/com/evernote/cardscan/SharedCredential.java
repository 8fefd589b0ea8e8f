/*
 * Mutable OAuth token record whose public fields the manager reads and writes directly, with a
 * JSON form used to persist it. CredentialOrigin tells whether a copy was made locally or came
 * from the server, and is saved in JSON as its number.
 */
package com.evernote.cardscan;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedCredential {
    public Date expirationDate;
    public Date refreshAfterDate;
    public short oAuthVersion;
    public String scope;
    /**
     * These defaults hold for the no-argument constructor, whose fields fromJson then overwrites
     * key by key.
     */
    public CredentialOrigin origin = CredentialOrigin.UnknownOrigin;
    public boolean hasRevoked = false;
    public String token;

    public enum CredentialOrigin {
        UnknownOrigin(0),
        LocalOrigin(1),
        ServerOrigin(2);
        
        private final int value;

        private CredentialOrigin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). An unknown number, for example 7, maps to
         * UnknownOrigin instead of throwing.
         */
        public static CredentialOrigin valueOf(int value) {
            for (CredentialOrigin e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return UnknownOrigin;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        // expirationDate must be set, since getTime is called on it unconditionally; a null
        // refreshAfterDate is simply left out.
        json.put("expirationDate", expirationDate.getTime());
        if (refreshAfterDate != null) {
            json.put("refreshAfterDate", refreshAfterDate.getTime());
        }
        // Saved as an int and narrowed back to short by fromJson.
        json.put("oAuthVersion", (int) oAuthVersion);
        json.put("scope", scope);
        json.put("origin", origin.getValue());
        json.put("hasRevoked", hasRevoked);
        return json;
    }

    public void fromJson(JSONObject json) throws JSONException {
        // Every key is optional, and absent keys leave the current values untouched, so calling
        // this on a populated object merges rather than resets.
        if (json.has("token")) {
            token = json.getString("token");
        }
        if (json.has("expirationDate")) {
            expirationDate = new Date(json.getLong("expirationDate"));
        }
        if (json.has("refreshAfterDate")) {
            long time = json.getLong("refreshAfterDate");
            // A stored 0 is treated like a missing refresh date.
            if (time != 0) {
                refreshAfterDate = new Date(time);
            }
        }
        if (json.has("oAuthVersion")) {
            oAuthVersion = (short) json.getInt("oAuthVersion");
        }
        if (json.has("scope")) {
            scope = json.getString("scope");
        }
        if (json.has("origin")) {
            origin = CredentialOrigin.valueOf(json.getInt("origin"));
        }
        if (json.has("hasRevoked")) {
            hasRevoked = json.getBoolean("hasRevoked");
        }
    }

    public String toString() {
        return "{ token=" + (this.token == null ? "null" : "\"" + this.token + "\"")
                + ", expirationDate=" + (this.expirationDate == null ? "null" : this.expirationDate.toString())
                + ", refreshAfterDate=" + (this.refreshAfterDate == null ? "null" : this.refreshAfterDate.toString())
                + ", oAuthVersion=" + this.oAuthVersion
                + ", scope=" + (this.scope == null ? "null" : "\"" + this.scope + "\"")
                + ", origin=" + this.origin.name()
                + ", hasRevoked=" + this.hasRevoked + " }";
    }

    public SharedCredential(String token, Date expirationDate, short oAuthVersion, String scope, CredentialOrigin origin) {
        // Leaves refreshAfterDate null, so toJson omits it.
        this(token, expirationDate, null, oAuthVersion, scope, origin);
    }

    public SharedCredential(String token, Date expirationDate, Date refreshAfterDate, short oAuthVersion, String scope, CredentialOrigin origin) {
        this.token = token;
        this.expirationDate = expirationDate;
        this.refreshAfterDate = refreshAfterDate;
        this.oAuthVersion = oAuthVersion;
        this.scope = scope;
        this.origin = origin;
    }

    public SharedCredential() {
    }

}
