// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.meta_data;

/** A struct-valued field and its struct class. */
public class StructMetaData extends FieldValueMetaData {
    private static final long serialVersionUID = 1L;
    public final Class<?> structClass;

    public StructMetaData(byte type, Class<?> structClass) {
        super(type);
        this.structClass = structClass;
    }

    @Override
    public boolean isStruct() {
        return true;
    }
}
