// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A map header: key type, value type and count. */
public final class TMap {
    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap() {
        this(TType.STOP, TType.STOP, 0);
    }

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
