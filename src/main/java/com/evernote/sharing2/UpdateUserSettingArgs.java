/*
 * Carries a token, a notebook preference and a string value for an updateUserSetting call, and
 * writes them as Thrift fields 1 to 3 followed by a STOP byte. The preference is an object in
 * memory but goes on the wire as an I32, using the integer returned by its getValue method.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class UpdateUserSettingArgs
{
  private static final TStruct structDesc = new TStruct("updateUserSetting_args");
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField settingField = new TField("setting", TType.I32, (short)2);
  private static final TField valueField = new TField("value", TType.STRING, (short)3);
  private String authenticationToken;
  private NotebookPreference setting;
  private String value;
  
  public UpdateUserSettingArgs(String authenticationToken, NotebookPreference setting, String value)
  {
    this.authenticationToken = authenticationToken;
    this.setting = setting;
    this.value = value;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Requires a TBinaryProtocol; the cast throws ClassCastException for other protocols.
    TBinaryProtocol writer = (TBinaryProtocol)protocol;
    if (authenticationToken != null)
    {
      protocol.writeFieldBegin(authenticationTokenField);
      protocol.writeString(authenticationToken);
    }
    // A null setting omits field 2 entirely rather than sending a default integer.
    if (setting != null)
    {
      protocol.writeFieldBegin(settingField);
      protocol.writeI32(setting.getValue());
    }
    if (value != null)
    {
      protocol.writeFieldBegin(valueField);
      protocol.writeString(value);
    }
    // field stop
    writer.writeByte(TType.STOP);
  }
}
