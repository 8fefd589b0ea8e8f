package com.evernote.thrift;

/** The field ids of a struct, as its Fields enum lists them. */
public interface TFieldIdEnum {
    short getThriftFieldId();

    String getFieldName();
}
