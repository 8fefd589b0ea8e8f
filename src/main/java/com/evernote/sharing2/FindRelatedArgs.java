/*
 * Packs the three arguments of a findRelated call and writes them as Thrift fields 1 to 3: the
 * token string, then the query and the result spec, each written by its own write method. A null
 * argument is left out entirely, so the reader sees only the ids that were present, and a STOP
 * byte always closes the list.
 */
package com.evernote.sharing2;

import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class FindRelatedArgs {
    private static final TStruct     METHOD_NAME_PLACEHOLDER = new TStruct("findRelated_args");
    private static final TField       AUTH_TOKEN_FIELD        = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField       QUERY_FIELD             = new TField("query", TType.STRUCT, (short)2);
    private static final TField       RESULT_SPEC_FIELD       = new TField("resultSpec", TType.STRUCT, (short)3);

    private String               authenticationToken;
    private RelatedQuery query;
    private RelatedResultSpec  resultSpec;

    public FindRelatedArgs(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) {
        this.authenticationToken = authenticationToken;
        this.query = query;
        this.resultSpec = resultSpec;
    }

    /**
     * Fields go out in ascending id order. The closing STOP is written by casting oprot, so any
     * protocol other than a TBinaryProtocol makes this method throw.
     */
    public void write(TProtocol oprot) throws TException {
        if (authenticationToken != null) {
          oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
          oprot.writeString(authenticationToken);
        }
        if (query != null) {
          oprot.writeFieldBegin(QUERY_FIELD);
          query.write(oprot);
        }
        if (resultSpec != null) {
          oprot.writeFieldBegin(RESULT_SPEC_FIELD);
          resultSpec.write(oprot);
        }
        // terminates the field list
        ((TBinaryProtocol) oprot).writeByte(TType.STOP);
    }
  }
