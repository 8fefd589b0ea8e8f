/*
 * Models a request as a Thrift struct with an optional authentication part (field 1) and an
 * optional ping (field 2), both nested structs. Presence of each part is just non-nullness, which
 * the isSet methods report and which equals, read and write all rely on. read fills the parts from
 * a stream, write emits only the present ones, and the setters let a caller build or clear a
 * request in between.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class RealTimeRequest implements Serializable {
    private static final TStruct structDesc = new TStruct("RealTimeRequest");
    private static final TField realTimeAuthenticationField = new TField("realTimeAuthentication", (byte) 12, (short) 1);
    private static final TField realTimePingField = new TField("realTimePing", (byte) 12, (short) 2);
    private RealTimeAuthentication realTimeAuthentication;
    private RealTimePing realTimePing;

    /**
     * Two requests are equal when each part is absent in both, or present in both with equal
     * values. For example, one with a ping and one without differ, while two carrying only pings
     * compare the ping objects.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof RealTimeRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        RealTimeRequest thatRealTimeRequest = (RealTimeRequest) that;
        boolean this_present_realTimeAuthentication = isSetRealTimeAuthentication();
        boolean that_present_realTimeAuthentication = thatRealTimeRequest.isSetRealTimeAuthentication();
        // Returns false when exactly one side has the part, or when both have it but equals fails.
        // The equals call is reached only when both sides have the part, so it never runs on a
        // null receiver.
        if ((this_present_realTimeAuthentication || that_present_realTimeAuthentication) && (!this_present_realTimeAuthentication || !that_present_realTimeAuthentication || !this.realTimeAuthentication.equals(thatRealTimeRequest.realTimeAuthentication))) {
            return false;
        }
        boolean this_present_realTimePing = isSetRealTimePing();
        boolean that_present_realTimePing = thatRealTimeRequest.isSetRealTimePing();
        if ((this_present_realTimePing || that_present_realTimePing) && (!this_present_realTimePing || !that_present_realTimePing || !this.realTimePing.equals(thatRealTimeRequest.realTimePing))) {
            return false;
        }
        return true;
    }

    /**
     * A constant hash keeps equal requests hashing alike whatever their parts hold.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public RealTimeAuthentication getRealTimeAuthentication() {
        return this.realTimeAuthentication;
    }

    public RealTimePing getRealTimePing() {
        return this.realTimePing;
    }

    public boolean isSetRealTimeAuthentication() {
        return this.realTimeAuthentication != null;
    }

    public boolean isSetRealTimePing() {
        return this.realTimePing != null;
    }

    /**
     * Reads nested structs for ids 1 and 2 when their type is 12 and skips anything else. A part
     * missing from the stream keeps its earlier value, since nothing resets it first.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == 0) {
                return;
            }
            short s = field.id;
            if (s != 1) {
                if (s != 2) {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                } else if (b == 12) {
                    this.realTimePing = new RealTimePing();
                    this.realTimePing.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == 12) {
                this.realTimeAuthentication = new RealTimeAuthentication();
                this.realTimeAuthentication.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    public void setRealTimeAuthentication(RealTimeAuthentication realTimeAuthentication) {
        this.realTimeAuthentication = realTimeAuthentication;
    }

    /**
     * Passing false clears the part; passing true changes nothing, because presence comes only
     * from a non-null value.
     */
    public void setRealTimeAuthenticationIsSet(boolean value) {
        if (!value) {
            this.realTimeAuthentication = null;
        }
    }

    public void setRealTimePing(RealTimePing realTimePing) {
        this.realTimePing = realTimePing;
    }

    public void setRealTimePingIsSet(boolean value) {
        if (!value) {
            this.realTimePing = null;
        }
    }

    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            if (isSetRealTimeAuthentication()) {
                oprot.writeFieldBegin(realTimeAuthenticationField);
                this.realTimeAuthentication.write(oprot);
            }
            if (isSetRealTimePing()) {
                oprot.writeFieldBegin(realTimePingField);
                this.realTimePing.write(oprot);
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        throw null;
    }
}
