package com.evernote.auth;

import java.io.Serializable;

/**
 * Holds one optional byte array; the struct descriptor names a different struct than the class, so
 * the wire name is not the class name.
 */
public class DaylightSpec implements Serializable {
    private static final com.evernote.s0.g.j_2 structDesc = new com.evernote.s0.g.j_2("RegisterForSyncPushNotificationsResult");
    private static final com.evernote.s0.g.b sharedSecretField = new com.evernote.s0.g.b("sharedSecret", (byte) 11, (short) 1);
    private byte[] sharedSecret;

    public byte[] getSharedSecret() {
        return this.sharedSecret;
    }

    public void setSharedSecret(byte[] sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    /**
     * Only false has an effect, clearing the secret; true does not create a value.
     */
    public void setSharedSecretIsSet(boolean value) {
        if (!value) {
            this.sharedSecret = null;
        }
    }

    /**
     * Field 1 is taken only when typed 11; anything else, including other ids, is skipped until
     * the stop byte.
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
                    this.sharedSecret = iprot.d();
                    break;
                default:
                    com.evernote.s0.g.h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Writes nothing but the stop byte when the secret is null.
     */
    public void write(com.evernote.s0.g.f_2 oprot) throws com.evernote.s0.c {
        if (isSetSharedSecret()) {
            oprot.t(sharedSecretField);
            oprot.q(this.sharedSecret);
        }
        // Stop byte ends the struct.
        ((com.evernote.s0.g.a) oprot).r((byte) 0);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof DaylightSpec)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        DaylightSpec other = (DaylightSpec) that;
        boolean this_present_sharedSecret = isSetSharedSecret();
        boolean that_present_sharedSecret = other.isSetSharedSecret();
        // Null on both sides counts as equal; null on one side only does not; otherwise the bytes
        // must compare as 0.
        if ((this_present_sharedSecret || that_present_sharedSecret) && !(this_present_sharedSecret && that_present_sharedSecret && com.evernote.s0.b.g(this.sharedSecret, other.sharedSecret) == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Constant hash agrees with equals for any contents but gives no spread in hashed collections.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetSharedSecret() {
        return this.sharedSecret != null;
    }
}
