// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A set header: element type and count. */
public final class TSet {
    public final byte elemType;
    public final int size;

    public TSet() {
        this(TType.STOP, 0);
    }

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
