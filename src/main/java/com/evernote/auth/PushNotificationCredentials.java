package com.evernote.auth;

import java.io.Serializable;

/**
 * Push credentials carrying an optional byte token and an optional string id; null means unset for
 * either.
 */
public class PushNotificationCredentials implements Serializable {
    private static final com.evernote.s0.g.b gcmRegistrationIdField = new com.evernote.s0.g.b("gcmRegistrationId", (byte) 11, (short) 2);
    private static final com.evernote.s0.g.b iosDeviceTokenField = new com.evernote.s0.g.b("iosDeviceToken", (byte) 11, (short) 1);
    private static final com.evernote.s0.g.j_2 structDesc = new com.evernote.s0.g.j_2("PushNotificationCredentials");
    private String gcmRegistrationId;
    private byte[] iosDeviceToken;

    /**
     * Stores the array reference itself, so later changes by the caller show through this object.
     */
    public PushNotificationCredentials(byte[] iosDeviceToken, String gcmRegistrationId) {
        this();
        this.iosDeviceToken = iosDeviceToken;
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public String getGcmRegistrationId() {
        return this.gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    /**
     * Passing true has no effect; only false clears the value.
     */
    public void setGcmRegistrationIdIsSet(boolean value) {
        if (!value) {
            this.gcmRegistrationId = null;
        }
    }

    public byte[] getIosDeviceToken() {
        return this.iosDeviceToken;
    }

    public void setIosDeviceToken(byte[] iosDeviceToken) {
        this.iosDeviceToken = iosDeviceToken;
    }

    public void setIosDeviceTokenIsSet(boolean value) {
        if (!value) {
            this.iosDeviceToken = null;
        }
    }

    /**
     * Field 1 is read as bytes and field 2 as a string, both only when typed 11; mismatched types
     * and unknown ids are skipped, so a reply never fails on them.
     */
    public void read(com.evernote.s0.g.f_2 iprot) throws com.evernote.s0.c {
        iprot.p();
        while (true) {
            com.evernote.s0.g.b field = iprot.f();
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                case (short) 1:
                    if (field.b != (byte) 11) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.iosDeviceToken = iprot.d();
                    break;
                case (short) 2:
                    if (field.b != (byte) 11) {
                        com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.gcmRegistrationId = iprot.o();
                    break;
                default:
                    com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Unset fields are left out entirely, so a reader sees them as absent, not empty; field 1 is
     * written before field 2.
     */
    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (this.iosDeviceToken != null) {
            oprot.t(iosDeviceTokenField);
            oprot.q(this.iosDeviceToken);
        }
        if (this.gcmRegistrationId != null) {
            oprot.t(gcmRegistrationIdField);
            oprot.z(this.gcmRegistrationId);
        }
        // Stop byte ends the struct.
        ((com.evernote.s0.g.a) oprot).r((byte) 0);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PushNotificationCredentials)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PushNotificationCredentials other = (PushNotificationCredentials) that;
        // Two objects are equal only when each field is unset in both or set in both with equal
        // content; the token is compared by bytes, not by reference.
        boolean this_present_iosDeviceToken = isSetIosDeviceToken();
        boolean that_present_iosDeviceToken = other.isSetIosDeviceToken();
        if (this_present_iosDeviceToken || that_present_iosDeviceToken) {
            if (!this_present_iosDeviceToken || !that_present_iosDeviceToken || com.evernote.s0.b.g(this.iosDeviceToken, other.iosDeviceToken) != 0) {
                return false;
            }
        }
        boolean this_present_gcmRegistrationId = isSetGcmRegistrationId();
        boolean that_present_gcmRegistrationId = other.isSetGcmRegistrationId();
        if (this_present_gcmRegistrationId || that_present_gcmRegistrationId) {
            if (!this_present_gcmRegistrationId || !that_present_gcmRegistrationId || !this.gcmRegistrationId.equals(other.gcmRegistrationId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant hash keeps hashing consistent with equals but puts every instance in the same
     * bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetIosDeviceToken() {
        return this.iosDeviceToken != null;
    }

    public boolean isSetGcmRegistrationId() {
        return this.gcmRegistrationId != null;
    }

    public PushNotificationCredentials() {
    }
}
