package com.evernote.auth;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;
import com.evernote.s0.g.j_2;

import java.io.Serializable;

/**
 * Pair of optional strings, zh as field 1 and en as field 2; null marks a field as unset.
 */
public class LocalizedString implements Serializable {
    private static final j_2 STRUCT_DESC = new j_2("LocalizedString");
    private static final b ZH_FIELD_DESC = new b("zh", (byte) 11, (short) 1);
    private static final b EN_FIELD_DESC = new b("en", (byte) 11, (short) 2);
    private String en;
    private String zh;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocalizedString)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        LocalizedString localizedString = (LocalizedString) obj;
        boolean isSetZh = isSetZh();
        boolean isSetZh2 = localizedString.isSetZh();
        if ((isSetZh || isSetZh2) && (!isSetZh || !isSetZh2 || !this.zh.equals(localizedString.zh))) {
            return false;
        }
        boolean isSetEn = isSetEn();
        boolean isSetEn2 = localizedString.isSetEn();
        return !(isSetEn || isSetEn2) || (isSetEn && isSetEn2 && this.en.equals(localizedString.en));
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public String getEn() {
        return this.en;
    }

    public String getZh() {
        return this.zh;
    }

    public boolean isSetEn() {
        return this.en != null;
    }

    public boolean isSetZh() {
        return this.zh != null;
    }

    /**
     * Fields are read until the stop marker; a wire-type mismatch or unknown id is skipped and
     * leaves that field unchanged.
     */
    public void read(f_2 tProtocol) throws c {
        tProtocol.p();
        while (true) {
            b nextField = tProtocol.f();
            if (nextField.b == (byte) 0) {
                return;
            }
            switch (nextField.c) {
                case 1:
                    if (nextField.b == (byte) 11) {
                        this.zh = tProtocol.o();
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (nextField.b == (byte) 11) {
                        this.en = tProtocol.o();
                        break;
                    }
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
                default:
                    h_2.a(tProtocol, nextField.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setEn(String str) {
        this.en = str;
    }

    /**
     * Only false has an effect, clearing the value; true cannot mark a null field as set.
     */
    public void setEnIsSet(boolean z) {
        if (!z) {
            this.en = null;
        }
    }

    public void setZh(String str) {
        this.zh = str;
    }

    public void setZhIsSet(boolean z) {
        if (!z) {
            this.zh = null;
        }
    }

    /**
     * Writes zh then en when non-null, followed by the stop marker.
     */
    public void write(f_2 tProtocol) throws c {
        if (((a) tProtocol) == null) {
            throw null;
        }
        if (isSetZh()) {
            tProtocol.t(ZH_FIELD_DESC);
            tProtocol.z(this.zh);
        }
        if (isSetEn()) {
            tProtocol.t(EN_FIELD_DESC);
            tProtocol.z(this.en);
        }
        ((a) tProtocol).r((byte) 0);
    }
}
