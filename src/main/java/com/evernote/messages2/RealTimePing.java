/*
 * A Thrift struct with no fields: reading consumes and discards whatever fields arrive, and
 * writing emits only the zero stop byte.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class RealTimePing implements Serializable {
    private static final TStruct structDesc = new TStruct("RealTimePing");

    /**
     * Any two RealTimePing instances compare equal, since the type holds no state. hashCode
     * returning 0 for all of them keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof RealTimePing)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        if (((RealTimePing) that) != null) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Skips every field until the stop type 0, so a stream that does carry fields is accepted and
     * its contents dropped.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            byte b = iprot.readFieldBegin().type;
            if (b == 0) {
                return;
            }
            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
        }
    }

    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        throw null;
    }
}
