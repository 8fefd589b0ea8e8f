// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A list header: element type and count. */
public final class TList {
    public final byte elemType;
    public final int size;

    public TList() {
        this(TType.STOP, 0);
    }

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
