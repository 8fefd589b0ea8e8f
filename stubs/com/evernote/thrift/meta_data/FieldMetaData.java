// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.meta_data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A field of a struct: name, requirement (1 required, 2 optional, 3 default) and value type. */
public class FieldMetaData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<Class<?>, Map<?, FieldMetaData>> structMap = new HashMap<>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = fieldName;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    /** Each struct class registers the metadata of its fields once, from its static block. */
    public static synchronized void addStructMetaDataMap(Class<?> struct, Map<?, FieldMetaData> map) {
        structMap.put(struct, map);
    }

    public static synchronized Map<?, FieldMetaData> getStructMetaDataMap(Class<?> struct) {
        return structMap.get(struct);
    }
}
