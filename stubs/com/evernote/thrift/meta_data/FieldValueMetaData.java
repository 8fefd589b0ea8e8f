// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.meta_data;

import java.io.Serializable;

/** The type of a field's value. */
public class FieldValueMetaData implements Serializable {
    private static final long serialVersionUID = 1L;
    public final byte type;
    /** The typedef name that the schema gives the type, or null. */
    public final String typedefName;

    public FieldValueMetaData(byte type) {
        this(type, null);
    }

    public FieldValueMetaData(byte type, String typedefName) {
        this.type = type;
        this.typedefName = typedefName;
    }

    public boolean isStruct() {
        return false;
    }
}
