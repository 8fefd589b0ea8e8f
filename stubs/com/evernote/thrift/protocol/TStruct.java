// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

/** A struct header; the binary protocol sends nothing for it. */
public final class TStruct {
    public final String name;

    public TStruct() {
        this("");
    }

    public TStruct(String name) {
        this.name = name;
    }
}
