// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.meta_data;

/** An enum-valued field and its enum class. */
public class EnumMetaData extends FieldValueMetaData {
    private static final long serialVersionUID = 1L;
    public final Class<?> enumClass;

    public EnumMetaData(byte type, Class<?> enumClass) {
        super(type);
        this.enumClass = enumClass;
    }
}
