/*
 * Holds one message thread as a Thrift struct and moves it to and from a protocol stream. read
 * consumes field headers until a stop field, storing each known id and skipping unknown or
 * mistyped ones, then runs validate. write runs validate first, emits the fields in ascending id
 * order, and ends with a stop byte. Presence is tracked two ways: primitive fields use the
 * five-slot __isset_vector flag array, while the list and string fields count as set when
 * non-null. equals, write and the isSet accessors all read that same presence state, so an unset
 * field behaves differently from one set to its default value.
 */
package com.evernote.message;

import app.text.TextHelpers;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageThread implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("MessageThread");
    /**
     * Each descriptor pairs a wire name with its Thrift type code (10 i64, 15 list, 11 string, 2
     * bool) and its field id; ids run 1 to 6, then 8 and 9, with no 7.
     */
    private static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 1);
    private static final TField PARTICIPANT_IDS_FIELD_DESC = new TField("participantIds", (byte) 15, (short) 2);
    private static final TField SNIPPET_FIELD_DESC = new TField("snippet", (byte) 11, (short) 3);
    private static final TField THREAD_MAX_MESSAGE_ID_FIELD_DESC = new TField("threadMaxMessageId", (byte) 10, (short) 4);
    private static final TField LAST_MESSAGE_SENT_AT_FIELD_DESC = new TField("lastMessageSentAt", (byte) 10, (short) 5);
    private static final TField NAME_FIELD_DESC = new TField("name", (byte) 11, (short) 6);
    private static final TField GROUP_THREAD_FIELD_DESC = new TField("groupThread", (byte) 2, (short) 8);
    private static final TField THREAD_MAX_USER_MESSAGE_ID_FIELD_DESC = new TField("threadMaxUserMessageId", (byte) 10, (short) 9);
    private boolean groupThread;
    private long lastMessageSentAt;
    private String name;
    private List<Long> participantIds;
    /** The people a thread written here starts with (not part of the wire struct). */
    private List<com.evernote.account.Contact> recipients;
    private String snippet;
    private long threadMaxMessageId;
    private long threadMaxUserMessageId;
    /**
     * Slots are 0 id, 1 threadMaxMessageId, 2 lastMessageSentAt, 3 groupThread, 4
     * threadMaxUserMessageId; each value setter raises its slot, and only the matching
     * setXIsSet(false) lowers it again.
     */
    private boolean[] __isset_vector = new boolean[5];
    /**
     * One of the two fields validate requires; unlike every other field, equals compares it
     * without first checking its flag.
     */
    private long id;

    public MessageThread() {
    }

    /**
     * Marks id as set and keeps the given list reference itself rather than a copy; passing null
     * leaves participantIds unset, so a later write or validate throws.
     */
    public MessageThread(long id, List<Long> participantIds) {
        this();
        this.id = id;
        setIdIsSet(true);
        this.participantIds = participantIds;
    }

    /**
     * On a fresh instance this first creates an empty ArrayList, which also makes participantIds
     * count as set; otherwise it appends to whatever list object is held, including one a caller
     * passed in, so that caller sees the new element.
     */
    public void addToParticipantIds(long elem) {
        if (participantIds == null) {
            participantIds = new ArrayList<>();
        }
        participantIds.add(elem);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof MessageThread)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MessageThread other = (MessageThread) that;
        if (id != other.id) {
            return false;
        }
        boolean isSetParticipantIds = isSetParticipantIds();
        boolean isOtherParticipantIdsSet = other.isSetParticipantIds();
        if (isSetParticipantIds || isOtherParticipantIdsSet) {
            if (!isSetParticipantIds || !isOtherParticipantIdsSet) {
                return false;
            }
            if (!participantIds.equals(other.participantIds)) {
                return false;
            }
        }
        boolean isSetSnippet = isSetSnippet();
        boolean isOtherSnippetSet = other.isSetSnippet();
        if (isSetSnippet || isOtherSnippetSet) {
            if (!isSetSnippet || !isOtherSnippetSet) {
                return false;
            }
            if (!snippet.equals(other.snippet)) {
                return false;
            }
        }
        boolean isSetThreadMaxMessageId = isSetThreadMaxMessageId();
        boolean isOtherThreadMaxMessageIdSet = other.isSetThreadMaxMessageId();
        if (isSetThreadMaxMessageId || isOtherThreadMaxMessageIdSet) {
            if (!isSetThreadMaxMessageId || !isOtherThreadMaxMessageIdSet) {
                return false;
            }
            if (threadMaxMessageId != other.threadMaxMessageId) {
                return false;
            }
        }
        boolean isSetLastMessageSentAt = isSetLastMessageSentAt();
        boolean isOtherLastMessageSentAtSet = other.isSetLastMessageSentAt();
        if (isSetLastMessageSentAt || isOtherLastMessageSentAtSet) {
            if (!isSetLastMessageSentAt || !isOtherLastMessageSentAtSet) {
                return false;
            }
            if (lastMessageSentAt != other.lastMessageSentAt) {
                return false;
            }
        }
        boolean isSetName = isSetName();
        boolean isOtherNameSet = other.isSetName();
        if (isSetName || isOtherNameSet) {
            if (!isSetName || !isOtherNameSet) {
                return false;
            }
            if (!name.equals(other.name)) {
                return false;
            }
        }
        boolean isSetGroupThread = isSetGroupThread();
        boolean isOtherGroupThreadSet = other.isSetGroupThread();
        if (isSetGroupThread || isOtherGroupThreadSet) {
            if (!isSetGroupThread || !isOtherGroupThreadSet) {
                return false;
            }
            if (groupThread != other.groupThread) {
                return false;
            }
        }
        boolean isSetThreadMaxUserMessageId = isSetThreadMaxUserMessageId();
        boolean isOtherThreadMaxUserMessageIdSet = other.isSetThreadMaxUserMessageId();
        if (isSetThreadMaxUserMessageId || isOtherThreadMaxUserMessageIdSet) {
            if (!isSetThreadMaxUserMessageId || !isOtherThreadMaxUserMessageIdSet) {
                return false;
            }
            if (threadMaxUserMessageId != other.threadMaxUserMessageId) {
                return false;
            }
        }
        return true;
    }

    public long getId() {
        return id;
    }

    public long getLastMessageSentAt() {
        return lastMessageSentAt;
    }

    public String getName() {
        return name;
    }

    public List<com.evernote.account.Contact> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<com.evernote.account.Contact> recipients) {
        this.recipients = recipients;
    }

    public List<Long> getParticipantIds() {
        return participantIds;
    }

    public String getSnippet() {
        return snippet;
    }

    public long getThreadMaxMessageId() {
        return threadMaxMessageId;
    }

    public long getThreadMaxUserMessageId() {
        return threadMaxUserMessageId;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, which keeps it consistent with equals
        // whatever fields are set; Object.toString, used by validate, therefore ends in @0.
        return 0;
    }

    public boolean isGroupThread() {
        return groupThread;
    }

    public boolean isSetGroupThread() {
        return __isset_vector[3];
    }

    public boolean isSetId() {
        return __isset_vector[0];
    }

    public boolean isSetLastMessageSentAt() {
        return __isset_vector[2];
    }

    /**
     * Object-valued fields have no flag slot; presence is simply a non-null reference, and the
     * same holds for participantIds and snippet.
     */
    public boolean isSetName() {
        return name != null;
    }

    public boolean isSetParticipantIds() {
        return participantIds != null;
    }

    public boolean isSetSnippet() {
        return snippet != null;
    }

    public boolean isSetThreadMaxMessageId() {
        return __isset_vector[1];
    }

    public boolean isSetThreadMaxUserMessageId() {
        return __isset_vector[4];
    }

    /**
     * Each known id is accepted only with its expected type code; a mismatched type or an unknown
     * id goes to TProtocolUtil.skip with Integer.MAX_VALUE as the depth limit, so the loop stays
     * aligned on the next header.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop field; validate runs only here, after all fields are consumed, so
            // a stream lacking field 1 or field 2 raises TProtocolException at the end.
            if (field.type == 0) {
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        this.id = iprot.readI64();
                        setIdIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        // Replaces any existing list rather than appending to it; the header's
                        // size both presizes the ArrayList and bounds the loop, so a list of 3
                        // makes exactly three readI64 calls.
                        this.participantIds = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.participantIds.add(Long.valueOf(iprot.readI64()));
                        }
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (field.type == 11) {
                        // Strings get no flag call; the non-null result is what marks snippet as
                        // set.
                        this.snippet = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (field.type == 10) {
                        this.threadMaxMessageId = iprot.readI64();
                        setThreadMaxMessageIdIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 5:
                    if (field.type == 10) {
                        this.lastMessageSentAt = iprot.readI64();
                        setLastMessageSentAtIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 6:
                    if (field.type == 11) {
                        this.name = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 8:
                    if (field.type == 2) {
                        // The boolean and its slot 3 flag are set together, so groupThread false
                        // read from the stream still counts as present.
                        this.groupThread = iprot.readBool();
                        setGroupThreadIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 9:
                    if (field.type == 10) {
                        this.threadMaxUserMessageId = iprot.readI64();
                        setThreadMaxUserMessageIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                // Catches every id without a case here, including 7, which this struct does not
                // define.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Raises slot 3 with the value; calling setGroupThreadIsSet(false) afterwards drops the field
     * from write and equals while leaving the stored boolean untouched.
     */
    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
        setGroupThreadIsSet(true);
    }

    public void setGroupThreadIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setLastMessageSentAt(long lastMessageSentAt) {
        this.lastMessageSentAt = lastMessageSentAt;
        setLastMessageSentAtIsSet(true);
    }

    public void setLastMessageSentAtIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    /**
     * No flag is needed because presence follows the reference: passing null is how name becomes
     * unset.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passing true does nothing, since presence follows the value; only false clears name to null.
     * setParticipantIdsIsSet and setSnippetIsSet follow the same rule.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public void setParticipantIds(List<Long> participantIds) {
        this.participantIds = participantIds;
    }

    public void setParticipantIdsIsSet(boolean value) {
        if (!value) {
            this.participantIds = null;
        }
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setSnippetIsSet(boolean value) {
        if (!value) {
            this.snippet = null;
        }
    }

    public void setThreadMaxMessageId(long threadMaxMessageId) {
        this.threadMaxMessageId = threadMaxMessageId;
        setThreadMaxMessageIdIsSet(true);
    }

    public void setThreadMaxMessageIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setThreadMaxUserMessageId(long threadMaxUserMessageId) {
        this.threadMaxUserMessageId = threadMaxUserMessageId;
        setThreadMaxUserMessageIdIsSet(true);
    }

    public void setThreadMaxUserMessageIdIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    /**
     * Checks id before participantIds, so an instance missing both reports only id. The appended
     * toString() is Object's form here, the class name, @ and the hex hashCode, which is always 0.
     */
    public void validate() throws TException {
        if (!isSetId()) {
            throw new TProtocolException(TextHelpers.newBuilderWith("Required field 'id' is unset! Struct:").append(toString()).toString());
        } else if (!isSetParticipantIds()) {
            throw new TProtocolException(TextHelpers.newBuilderWith("Required field 'participantIds' is unset! Struct:").append(toString()).toString());
        }
    }

    public void write(TProtocol tProtocol) throws TException {
        // Validation runs before any byte is emitted, so a missing required field throws with
        // nothing written to the stream.
        validate();
        // Written unconditionally because validate has just guaranteed its flag.
        tProtocol.writeFieldBegin(ID_FIELD_DESC);
        tProtocol.writeI64(this.id);
        // Always true after validate. Example: participantIds [7, 9] emits the field header, the
        // byte 10, the count 2, then two i64 values.
        if (this.participantIds != null) {
            tProtocol.writeFieldBegin(PARTICIPANT_IDS_FIELD_DESC);
            int size = this.participantIds.size();
            // Writes the list header through the writer-side methods, so the protocol passed in
            // must be a TBinaryProtocol or the cast throws ClassCastException.
            TBinaryProtocol writer = (TBinaryProtocol) tProtocol;
            // list header: element type (i64), then element count
            writer.writeByte((byte) 10);
            writer.writeI32(size);
            for (Long l : this.participantIds) {
                tProtocol.writeI64(l.longValue());
            }
        }
        // The optional fields follow in ascending id order, each written only when its presence
        // check passes.
        if (isSetSnippet()) {
            tProtocol.writeFieldBegin(SNIPPET_FIELD_DESC);
            tProtocol.writeString(this.snippet);
        }
        if (isSetThreadMaxMessageId()) {
            tProtocol.writeFieldBegin(THREAD_MAX_MESSAGE_ID_FIELD_DESC);
            tProtocol.writeI64(this.threadMaxMessageId);
        }
        if (isSetLastMessageSentAt()) {
            tProtocol.writeFieldBegin(LAST_MESSAGE_SENT_AT_FIELD_DESC);
            tProtocol.writeI64(this.lastMessageSentAt);
        }
        if (isSetName()) {
            tProtocol.writeFieldBegin(NAME_FIELD_DESC);
            tProtocol.writeString(this.name);
        }
        // groupThread goes out as a single byte, 1 for true and 0 for false, through the same
        // TBinaryProtocol cast.
        if (isSetGroupThread()) {
            tProtocol.writeFieldBegin(GROUP_THREAD_FIELD_DESC);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.groupThread ? 1 : 0));
        }
        if (isSetThreadMaxUserMessageId()) {
            tProtocol.writeFieldBegin(THREAD_MAX_USER_MESSAGE_ID_FIELD_DESC);
            tProtocol.writeI64(this.threadMaxUserMessageId);
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
