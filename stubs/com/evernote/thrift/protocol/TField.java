// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A field header: its name (not sent by the binary protocol), type code and id. */
public class TField {
    public final String name;
    public final byte type;
    public final short id;

    public TField() {
        this("", TType.STOP, (short) 0);
    }

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "<TField name:'" + name + "' type:" + type + " field-id:" + id + ">";
    }
}
