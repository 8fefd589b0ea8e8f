// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A message header: method name, type (1 call, 2 reply, 3 exception, 4 oneway) and sequence id. */
public final class TMessage {
    public static final byte CALL = 1;
    public static final byte REPLY = 2;
    public static final byte EXCEPTION = 3;
    public static final byte ONEWAY = 4;

    public final String name;
    public final byte type;
    public final int seqid;

    public TMessage() {
        this("", TType.STOP, 0);
    }

    public TMessage(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqid = seqid;
    }

    @Override
    public String toString() {
        return "<TMessage name:'" + name + "' type: " + type + " seqid:" + seqid + ">";
    }
}
