package com.evernote.sharing2;

import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

/**
 * Request arguments for findRelated: a token string plus two nested structs under ids 1 to 3.
 */
class FindRelatedArgs {
    private static final j_2     METHOD_NAME_PLACEHOLDER = new j_2("findRelated_args");
    private static final b       AUTH_TOKEN_FIELD        = new b("authenticationToken", (byte)11, (short)1);
    private static final b       QUERY_FIELD             = new b("query", (byte)12, (short)2);
    private static final b       RESULT_SPEC_FIELD       = new b("resultSpec", (byte)12, (short)3);

    private String               authenticationToken;
    private RelatedQuery query;
    private RelatedResultSpec  resultSpec;

    public FindRelatedArgs(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) {
        this.authenticationToken = authenticationToken;
        this.query = query;
        this.resultSpec = resultSpec;
    }

    public void write(f_2 oprot) throws c {
        // Each field header is written only when its value is present, so receivers must accept
        // any subset of the fields.
        if (authenticationToken != null) {
          oprot.t(AUTH_TOKEN_FIELD);
          oprot.z(authenticationToken);
        }
        if (query != null) {
          oprot.t(QUERY_FIELD);
          // The header must come before the nested write, or the receiver cannot tell which field
          // follows.
          query.write(oprot);
        }
        if (resultSpec != null) {
          oprot.t(RESULT_SPEC_FIELD);
          resultSpec.write(oprot);
        }
        // terminates the field list
        ((a) oprot).r((byte)0);
    }
  }
