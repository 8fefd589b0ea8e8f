/*
 * Carries a token, a time-zone spec struct and an integer limit, and writes them as fields 1 to 3
 * of a find-time-zones argument struct.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class FindTimeZonesArgs {
  public FindTimeZonesArgs(String authenticationToken, TimeZoneSpec timeZoneSpec, int maxTimeZones) {
    this.authenticationToken = authenticationToken;
    this.timeZoneSpec = timeZoneSpec;
    this.maxTimeZones = maxTimeZones;
  }

  private String authenticationToken;
  private TimeZoneSpec timeZoneSpec;
  /**
   * A primitive with no presence flag, so it is always sent, 0 included.
   */
  private int maxTimeZones;


  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
      oprot.writeString(this.authenticationToken);
    }
    if (this.timeZoneSpec != null) {
      oprot.writeFieldBegin(TIME_ZONE_SPEC_FIELD);
      // The spec writes its own nested struct encoding.
      this.timeZoneSpec.write(oprot);
    }
    // Unlike the two object fields, the limit has no null check and is written every time; a limit
    // of 0 goes out as 0.
    oprot.writeFieldBegin(MAX_TIME_ZONES_FIELD);
    oprot.writeI32(this.maxTimeZones);
    oprot.writeByte(TType.STOP);
  }

  private static final TStruct STRUCT_DESC = new TStruct("findTimeZones_args");
  private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField TIME_ZONE_SPEC_FIELD = new TField("timeZoneSpec", TType.STRUCT, (short)2);
  private static final TField MAX_TIME_ZONES_FIELD = new TField("maxTimeZones", TType.I32, (short)3);

}
