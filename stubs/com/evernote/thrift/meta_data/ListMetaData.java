// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.meta_data;

/** A list-valued field and the type of its elements. */
public class ListMetaData extends FieldValueMetaData {
    private static final long serialVersionUID = 1L;
    public final FieldValueMetaData elemMetaData;

    public ListMetaData(byte type, FieldValueMetaData elemMetaData) {
        super(type);
        this.elemMetaData = elemMetaData;
    }
}
