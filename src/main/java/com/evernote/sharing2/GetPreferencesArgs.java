/*
 * Writes a token and a list of preference names as fields 1 and 2 of a get-preferences argument
 * struct.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.List;

class GetPreferencesArgs {
  public GetPreferencesArgs(String authenticationToken, List<String> preferenceNames) {
    this.authenticationToken = authenticationToken;
    this.preferenceNames = preferenceNames;
  }

  private String authenticationToken;
  private List<String> preferenceNames;


  /**
   * A null list leaves field 2 out entirely, which differs from an empty list, sent as a header
   * with count 0.
   */
  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    if (this.preferenceNames != null) {
      oprot.writeFieldBegin(PREFERENCE_NAMES_FIELD);
      // The count is taken once and written in the list header before any element, so the list
      // must not change size before the loop finishes. An empty list writes a header with count 0
      // and no elements.
      int size = this.preferenceNames.size();
      // list header: element type, then element count
      oprot.writeByte(TType.STRING);
      oprot.writeI32(size);
      // Each name is written as a string, in list order.
      for (String preferenceName : this.preferenceNames)          oprot.writeString(preferenceName);
    }
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("getPreferences_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField PREFERENCE_NAMES_FIELD = new TField("preferenceNames", TType.LIST, (short)2);

}
