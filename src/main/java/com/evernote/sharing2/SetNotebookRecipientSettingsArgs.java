/*
 * Serializes the three arguments of a setNotebookRecipientSettings call. The token and notebook
 * GUID go out as string fields 1 and 2, and the recipient settings as nested struct field 3,
 * followed by a stop byte.
 */
package com.evernote.sharing2;

import com.evernote.account.RecipientSettings;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SetNotebookRecipientSettingsArgs {
    private static final TStruct structDesc = new TStruct("setNotebookRecipientSettings_args");
    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField notebookGuidDesc = new TField("notebookGuid", TType.STRING, (short) 2);
    private static final TField recipientSettingsDesc = new TField("recipientSettings", TType.STRUCT, (short) 3);
    private String authenticationToken;
    private String notebookGuid;
    private RecipientSettings recipientSettings;

    /**
     * The constructor stores the references as given, and the class has no setters, so these
     * values are exactly what write sends.
     */
    public SetNotebookRecipientSettingsArgs(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
        this.recipientSettings = recipientSettings;
    }

    /**
     * Fields are written in id order and any null one is skipped. With only a token given, for
     * example, the output is field 1 then the stop byte. The RecipientSettings object writes its
     * own nested contents.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(authenticationTokenDesc);
            oprot.writeString(this.authenticationToken);
        }
        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(notebookGuidDesc);
            oprot.writeString(this.notebookGuid);
        }
        if (this.recipientSettings != null) {
            oprot.writeFieldBegin(recipientSettingsDesc);
            this.recipientSettings.write(oprot);
        }
        // field stop marker
        oprot.writeByte(TType.STOP);
    }
}
