// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift;

/** The field ids of a struct, as its Fields enum lists them. */
public interface TFieldIdEnum {
    short getThriftFieldId();

    String getFieldName();
}
