package com.evernote.service.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.g_2;
import com.evernote.s0.g.h_2;
import com.evernote.s0.g.j_2;

import java.io.Serializable;

/**
 * One-time password parameters; both sessionId and code are required, so read() and write() throw
 * if either is null.
 */
public class OneTimePasswordParam implements Serializable {
    private static final j_2 STRUCT_DESC = new j_2("OneTimePasswordParam");
    private static final b FIELD_SESSION_ID = new b("sessionId", (byte) 11, (short) 1);
    private static final b FIELD_CODE = new b("code", (byte) 11, (short) 2);
    private String code;
    private String sessionId;

    public OneTimePasswordParam() {
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof OneTimePasswordParam)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        OneTimePasswordParam oneTimePasswordParam = (OneTimePasswordParam) that;
        boolean z = isSetSessionId();
        boolean z2 = oneTimePasswordParam.isSetSessionId();
        // Unset on both sides counts as equal; a single unset side makes the objects unequal.
        if ((z || z2) && !(z && z2 && this.sessionId.equals(oneTimePasswordParam.sessionId))) {
            return false;
        }
        z = isSetCode();
        z2 = oneTimePasswordParam.isSetCode();
        if ((!z && !z2) || (z && z2 && this.code.equals(oneTimePasswordParam.code))) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Does not validate; nulls passed here are caught only when the object is written.
     */
    public OneTimePasswordParam(String sessionId, String code) {
        this.sessionId = sessionId;
        this.code = code;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSetSessionId() {
        return this.sessionId != null;
    }

    public void setSessionIdIsSet(boolean value) {
        if (!value) {
            this.sessionId = null;
        }
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSetCode() {
        return this.code != null;
    }

    public void setCodeIsSet(boolean value) {
        if (!value) {
            this.code = null;
        }
    }

    /**
     * Unknown field ids and fields with the wrong type are skipped; the stop marker ends the loop,
     * and then both required fields are checked.
     */
    public void read(f_2 iprot) throws c {
        iprot.p();
        while (true) {
            b field = iprot.f();
            if (field.b == (byte) 0) {
                break;
            }
            switch (field.c) {
                case (short) 1:
                    if (field.b != (byte) 11) {
                        h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.sessionId = iprot.o();
                    break;
                case (short) 2:
                    if (field.b != (byte) 11) {
                        h_2.a(iprot, field.b, Integer.MAX_VALUE);
                        break;
                    }
                    this.code = iprot.o();
                    break;
                default:
                    h_2.a(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
        validate();
    }

    public void write(f_2 oprot) throws c {
        validate();
        // The null checks never skip anything after validate() succeeds, since both fields are
        // required.
        if (this.sessionId != null) {
            oprot.t(FIELD_SESSION_ID);
            oprot.z(this.sessionId);
        }
        if (this.code != null) {
            oprot.t(FIELD_CODE);
            oprot.z(this.code);
        }
        // field stop marker
        ((a) oprot).r((byte) 0);
    }

    public void validate() throws c {
        // sessionId is checked first, so when both are missing the error names only sessionId.
        if (!isSetSessionId()) {
            throw new g_2("Required field 'sessionId' is unset! Struct:" + toString());
        } else if (!isSetCode()) {
            throw new g_2("Required field 'code' is unset! Struct:" + toString());
        }
    }
}
