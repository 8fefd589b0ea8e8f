/*
 * Holds one share-note event report as a set of Thrift fields, which can be read from and written
 * to a TProtocol by field id. Primitive fields record their presence in __isset_vector, while
 * string fields count as present when non-null; equals, validate and write all go through these
 * presence checks. read fills fields from the stream and calls validate once the stop field
 * arrives, and write calls validate before emitting anything, so timeStamp and sign must be set on
 * both paths. Each TField constant pairs a field name with the type code and id that read's switch
 * expects.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

public class EventLogShareNoteRequest implements Serializable {


    /**
     * Primitive fields cannot be null, so their presence lives in __isset_vector rather than in
     * the value; a noteOwnerId of 0 may be either unset or set to 0.
     */
    private int noteOwnerId;
    /**
     * String fields use null to mean unset, so their isSet and setIsSet methods read or clear the
     * reference itself.
     */
    private String noteGuid;
    private String qualifier;
    private long identityId;
    private boolean success;
    private long timeStamp;
    private String sign;
    private String authToken;
    private String userAgent;


    private static final TStruct structDesc = new TStruct("EventLogShareNoteRequest");

    /**
     * Type code 8 and id 1 must agree with case 1 of read, which accepts this field only when it
     * arrives as type 8 and reads it with readI32.
     */
    private static final TField noteOwnerIdField = new TField("noteOwnerId", (byte)8, (short)1);

    private static final TField noteGuidField = new TField("noteGuid", (byte)11, (short)2);

    private static final TField qualifierField = new TField("qualifier", (byte)11, (short)3);

    private static final TField identityIdField = new TField("identityId", (byte)10, (short)4);

    private static final TField successField = new TField("success", (byte)2, (short)5);

    private static final TField timeStampField = new TField("timeStamp", (byte)10, (short)6);

    private static final TField signField = new TField("sign", (byte)11, (short)7);

    private static final TField authTokenField = new TField("authToken", (byte)11, (short)8);

    private static final TField userAgentField = new TField("userAgent", (byte)11, (short)9);


    // indices: 0 noteOwnerId, 1 identityId, 2 success, 3 timeStamp
    private boolean[] __isset_vector = new boolean[4];


    public EventLogShareNoteRequest(){
    }

    /**
     * Fills the two fields that validate requires, plus authToken; marking timeStamp as set lets
     * the timeStamp check pass, while a null sign still makes validate throw.
     */
    public EventLogShareNoteRequest(long timeStamp, String sign, String authToken)
    {
        this();
        this.timeStamp = timeStamp;
        setTimeStampIsSet(true);
        this.sign = sign;
        this.authToken = authToken;
    }

    /**
     * Two requests are equal when each field is either unset in both or set in both to the same
     * value; a field set on one side only makes them unequal, even when the unset side's primitive
     * holds the same default.
     */
    public boolean equals(Object that) {
        if(!(that instanceof EventLogShareNoteRequest)) {
            return false;
        } else if(this == that) {
            return true;
        } else {
            EventLogShareNoteRequest thatobj = (EventLogShareNoteRequest)that;
            boolean this_present_noteOwnerId = this.isSetNoteOwnerId();
            boolean that_present_noteOwnerId = thatobj.isSetNoteOwnerId();
            if(this_present_noteOwnerId || that_present_noteOwnerId) {
                if(!this_present_noteOwnerId || !that_present_noteOwnerId) {
                    return false;
                }

                if(this.noteOwnerId != thatobj.noteOwnerId) {
                    return false;
                }
            }

            boolean this_present_noteGuid = this.isSetNoteGuid();
            boolean that_present_noteGuid = thatobj.isSetNoteGuid();
            if(this_present_noteGuid || that_present_noteGuid) {
                if(!this_present_noteGuid || !that_present_noteGuid) {
                    return false;
                }

                // Presence was checked on both sides just above, so neither string is null here.
                if(!this.noteGuid.equals(thatobj.noteGuid)) {
                    return false;
                }
            }

            boolean this_present_qualifier = this.isSetQualifier();
            boolean that_present_qualifier = thatobj.isSetQualifier();
            if(this_present_qualifier || that_present_qualifier) {
                if(!this_present_qualifier || !that_present_qualifier) {
                    return false;
                }

                if(!this.qualifier.equals(thatobj.qualifier)) {
                    return false;
                }
            }

            boolean this_present_identityId = this.isSetIdentityId();
            boolean that_present_identityId = thatobj.isSetIdentityId();
            if(this_present_identityId || that_present_identityId) {
                if(!this_present_identityId || !that_present_identityId) {
                    return false;
                }

                if(this.identityId != thatobj.identityId) {
                    return false;
                }
            }

            boolean this_present_success = this.isSetSuccess();
            boolean that_present_success = thatobj.isSetSuccess();
            if(this_present_success || that_present_success) {
                if(!this_present_success || !that_present_success) {
                    return false;
                }

                if(this.success != thatobj.success) {
                    return false;
                }
            }

            // timeStamp is treated as always present, so it is compared by value whatever the
            // isset flags say; two requests whose timeStamp was never set both hold 0 and match on
            // this field.
            boolean this_present_timeStamp = true;
            boolean that_present_timeStamp = true;
            if(this_present_timeStamp || that_present_timeStamp) {
                if(!this_present_timeStamp || !that_present_timeStamp) {
                    return false;
                }

                if(this.timeStamp != thatobj.timeStamp) {
                    return false;
                }
            }

            boolean this_present_sign = this.isSetSign();
            boolean that_present_sign = thatobj.isSetSign();
            if(this_present_sign || that_present_sign) {
                if(!this_present_sign || !that_present_sign) {
                    return false;
                }

                if(!this.sign.equals(thatobj.sign)) {
                    return false;
                }
            }

            boolean this_present_authToken = this.isSetAuthToken();
            boolean that_present_authToken = thatobj.isSetAuthToken();
            if(this_present_authToken || that_present_authToken) {
                if(!this_present_authToken || !that_present_authToken) {
                    return false;
                }

                if(!this.authToken.equals(thatobj.authToken)) {
                    return false;
                }
            }

            boolean this_present_userAgent = this.isSetUserAgent();
            boolean that_present_userAgent = thatobj.isSetUserAgent();
            if(this_present_userAgent || that_present_userAgent) {
                if(!this_present_userAgent || !that_present_userAgent) {
                    return false;
                }

                if(!this.userAgent.equals(thatobj.userAgent)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals because equal objects then
     * share a hash.
     */
    public int hashCode() {
        return 0;
    }


    public String getAuthToken() {
        return this.authToken;
    }

    public long getIdentityId() {
        return this.identityId;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public int getNoteOwnerId() {
        return this.noteOwnerId;
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public String getSign() {
        return this.sign;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public boolean isSetAuthToken() {
        return this.authToken != null;
    }

    /**
     * Index 1 of __isset_vector belongs to identityId; the index list above the array must stay in
     * step with these accessors and the setIsSet methods.
     */
    public boolean isSetIdentityId() {
        return this.__isset_vector[1];
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public boolean isSetNoteOwnerId() {
        return this.__isset_vector[0];
    }

    public boolean isSetQualifier() {
        return this.qualifier != null;
    }

    public boolean isSetSign() {
        return this.sign != null;
    }

    public boolean isSetSuccess() {
        return this.__isset_vector[2];
    }

    public boolean isSetTimeStamp() {
        return this.__isset_vector[3];
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Fields missing from the stream keep whatever this object held before, since read neither
     * clears values nor resets flags before the loop.
     */
    public void read(TProtocol iprot) throws TException {
        TField field = null;
        iprot.readStructBegin();

        while(true) {
            field = iprot.readFieldBegin();
            // Type 0 marks the end of the struct, and only then does validate run, so a stream
            // lacking timeStamp or sign throws after all its fields have been consumed.
            if(field.type == 0) {
                this.validate();
                return;
            }

            // A known id whose type differs from the declared one is skipped rather than rejected,
            // which leaves that field unset; unknown ids are skipped the same way.
            switch(field.id) {
                case 1:
                    if(field.type == 8) {
                        this.noteOwnerId = iprot.readI32();
                        // Primitive reads must also raise the flag, otherwise isSetNoteOwnerId,
                        // equals and write would treat the value as absent.
                        this.setNoteOwnerIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 2:
                    if(field.type == 11) {
                        // String reads need no flag, because a non-null value already counts as
                        // present.
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 3:
                    if(field.type == 11) {
                        this.qualifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 4:
                    if(field.type == 10) {
                        this.identityId = iprot.readI64();
                        this.setIdentityIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 5:
                    if(field.type == 2) {
                        this.success = iprot.readBool();
                        this.setSuccessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 6:
                    if(field.type == 10) {
                        this.timeStamp = iprot.readI64();
                        this.setTimeStampIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 7:
                    if(field.type == 11) {
                        this.sign = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 8:
                    if(field.type == 11) {
                        this.authToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                case 9:
                    if(field.type == 11) {
                        this.userAgent = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, 2147483647);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, 2147483647);
            }
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Passing false clears authToken to null; passing true does nothing, since a string counts as
     * set only once a non-null value is assigned.
     */
    public void setAuthTokenIsSet(boolean value) {
        if(!value) {
            this.authToken = null;
        }

    }

    /**
     * Going through this setter raises the flag, unlike a direct field assignment, so the value is
     * then written out and compared by equals.
     */
    public void setIdentityId(long identityId) {
        this.identityId = identityId;
        this.setIdentityIdIsSet(true);
    }

    public void setIdentityIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Passing null here has the same effect as unsetting noteGuid.
     */
    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setNoteGuidIsSet(boolean value) {
        if(!value) {
            this.noteGuid = null;
        }

    }

    public void setNoteOwnerId(int noteOwnerId) {
        this.noteOwnerId = noteOwnerId;
        this.setNoteOwnerIdIsSet(true);
    }

    public void setNoteOwnerIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public void setQualifierIsSet(boolean value) {
        if(!value) {
            this.qualifier = null;
        }

    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignIsSet(boolean value) {
        if(!value) {
            this.sign = null;
        }

    }

    public void setSuccess(boolean success) {
        this.success = success;
        this.setSuccessIsSet(true);
    }

    public void setSuccessIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        this.setTimeStampIsSet(true);
    }

    public void setTimeStampIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentIsSet(boolean value) {
        if(!value) {
            this.userAgent = null;
        }

    }

    /**
     * timeStamp is checked before sign, so when both are missing the exception names only
     * timeStamp.
     */
    public void validate() throws TException {
        if(!this.isSetTimeStamp()) {
            throw new TProtocolException("Required field \'timeStamp\' is unset! Struct:" + this.toString());
        } else if(!this.isSetSign()) {
            throw new TProtocolException("Required field \'sign\' is unset! Struct:" + this.toString());
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Validating first means an incomplete request throws before any field reaches the
        // protocol.
        this.validate();
        // Optional fields are written only when present, in id order 1 to 9; an unset field
        // produces no bytes.
        if(this.isSetNoteOwnerId()) {
            oprot.writeFieldBegin(noteOwnerIdField);
            oprot.writeI32(this.noteOwnerId);
        }

        if(this.isSetNoteGuid()) {
            oprot.writeFieldBegin(noteGuidField);
            oprot.writeString(this.noteGuid);
        }

        if(this.isSetQualifier()) {
            oprot.writeFieldBegin(qualifierField);
            oprot.writeString(this.qualifier);
        }

        if(this.isSetIdentityId()) {
            oprot.writeFieldBegin(identityIdField);
            oprot.writeI64(this.identityId);
        }

        if(this.isSetSuccess()) {
            oprot.writeFieldBegin(successField);
            oprot.writeByte((byte)(this.success?1:0));
        }

        // timeStamp is written without a presence check because validate has already required it.
        oprot.writeFieldBegin(timeStampField);
        oprot.writeI64(this.timeStamp);
        // This is the same null test as isSetSign, and validate has already made it pass.
        if(this.sign != null) {
            oprot.writeFieldBegin(signField);
            oprot.writeString(this.sign);
        }

        if(this.authToken != null) {
            oprot.writeFieldBegin(authTokenField);
            oprot.writeString(this.authToken);
        }

        if(this.isSetUserAgent()) {
            oprot.writeFieldBegin(userAgentField);
            oprot.writeString(this.userAgent);
        }

        // field stop
        oprot.writeByte((byte) 0);
    }
}
