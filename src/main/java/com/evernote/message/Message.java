/*
 * Holds one message record with twelve numbered fields and moves it to and from a Thrift protocol
 * stream. Primitive fields keep a presence flag in issetVector, set by their setters and by read,
 * while object fields count as present when non-null; the isSet methods hide this split from
 * callers. write emits only present fields, in field-id order, and read fills fields by id until a
 * stop byte, skipping ids it does not know and values whose wire type does not match. equals
 * compares field by field, treating two absent values as equal and a present value against an
 * absent one as a difference.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Message implements Serializable {
    /**
     * Stays null until set, added to or read; null is what isSetAttachments, write and equals take
     * to mean the field is absent.
     */
    private List<MessageAttachment> attachments;
    private AuditStatus auditStatus;
    private String body;
    private Set<Long> destinationIdentityIds;
    private long eventId;
    private long id;
    /**
     * Presence flags for the seven primitive fields, indexed 0 id, 1 senderId, 2 messageThreadId,
     * 3 sentAt, 4 eventId, 5 reshareMessage, 6 sumId. A primitive's zero default cannot signal
     * absence, so these flags do; object fields have no slot here.
     */
    private boolean[] issetVector = new boolean[7];
    private long messageThreadId;
    private boolean reshareMessage;
    private int senderId;
    private long sentAt;
    private SpecialTag specialTag;
    private long sumId;
    private static final TStruct structDesc = new TStruct("Message");
    /**
     * Each descriptor pairs a field name with its wire type byte and its field id; read matches
     * incoming fields on the same ids and type bytes, so changing one here means changing the
     * matching case in read.
     */
    private static final TField idField = new TField("id", (byte) 10, (short) 1);
    private static final TField senderIdField = new TField("senderId", (byte) 8, (short) 2);
    private static final TField messageThreadIdField = new TField("messageThreadId", (byte) 10, (short) 3);
    private static final TField sentAtField = new TField("sentAt", (byte) 10, (short) 4);
    private static final TField bodyField = new TField("body", (byte) 11, (short) 5);
    private static final TField attachmentsField = new TField("attachments", (byte) 15, (short) 6);
    private static final TField eventIdField = new TField("eventId", (byte) 10, (short) 7);
    private static final TField reshareMessageField = new TField("reshareMessage", (byte) 2, (short) 8);
    private static final TField destinationIdentityIdsField = new TField("destinationIdentityIds", (byte) 14, (short) 9);
    private static final TField sumIdField = new TField("sumId", (byte) 10, (short) 10);
    private static final TField specialTagField = new TField("specialTag", (byte) 8, (short) 11);
    private static final TField auditStatusField = new TField("auditStatus", (byte) 8, (short) 12);

    /**
     * Creates the list on first add, so this call also makes isSetAttachments true; elements are
     * appended in call order, which is the order write emits them in.
     */
    public void addToAttachments(MessageAttachment messageAttachment) {
        if (this.attachments == null) {
            this.attachments = new ArrayList();
        }
        this.attachments.add(messageAttachment);
    }

    /**
     * Boxes the id into a HashSet created on first add, so a repeated id is stored once; iteration
     * order, and hence write order, follows the HashSet rather than insertion order.
     */
    public void addToDestinationIdentityIds(long elem) {
        if (this.destinationIdentityIds == null) {
            this.destinationIdentityIds = new HashSet();
        }
        this.destinationIdentityIds.add(Long.valueOf(elem));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Message)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Message message2 = (Message) obj;
        boolean isSetId = isSetId();
        boolean isSetId2 = message2.isSetId();
        // The pattern repeated for every field: fail if exactly one side has the field, or both
        // have it with different values. For example, id 5 here and id unset there fails, while
        // both unset passes even if the raw id values differ.
        if ((isSetId || isSetId2) && !(isSetId && isSetId2 && this.id == message2.id)) {
            return false;
        }
        boolean isSetSenderId = isSetSenderId();
        boolean isSetSenderId2 = message2.isSetSenderId();
        if ((isSetSenderId || isSetSenderId2) && !(isSetSenderId && isSetSenderId2 && this.senderId == message2.senderId)) {
            return false;
        }
        boolean isSetMessageThreadId = isSetMessageThreadId();
        boolean isSetMessageThreadId2 = message2.isSetMessageThreadId();
        if ((isSetMessageThreadId || isSetMessageThreadId2) && !(isSetMessageThreadId && isSetMessageThreadId2 && this.messageThreadId == message2.messageThreadId)) {
            return false;
        }
        boolean isSetSentAt = isSetSentAt();
        boolean isSetSentAt2 = message2.isSetSentAt();
        if ((isSetSentAt || isSetSentAt2) && !(isSetSentAt && isSetSentAt2 && this.sentAt == message2.sentAt)) {
            return false;
        }
        boolean isSetBody = isSetBody();
        boolean isSetBody2 = message2.isSetBody();
        // Object fields compare with equals only once both are present, and presence means
        // non-null, so body cannot be null at this call.
        if ((isSetBody || isSetBody2) && !(isSetBody && isSetBody2 && this.body.equals(message2.body))) {
            return false;
        }
        boolean isSetAttachments = isSetAttachments();
        boolean isSetAttachments2 = message2.isSetAttachments();
        // List equality is order-sensitive, so the same attachments in a different order make two
        // messages unequal.
        if ((isSetAttachments || isSetAttachments2) && !(isSetAttachments && isSetAttachments2 && this.attachments.equals(message2.attachments))) {
            return false;
        }
        boolean isSetEventId = isSetEventId();
        boolean isSetEventId2 = message2.isSetEventId();
        if ((isSetEventId || isSetEventId2) && !(isSetEventId && isSetEventId2 && this.eventId == message2.eventId)) {
            return false;
        }
        boolean isSetReshareMessage = isSetReshareMessage();
        boolean isSetReshareMessage2 = message2.isSetReshareMessage();
        if ((isSetReshareMessage || isSetReshareMessage2) && !(isSetReshareMessage && isSetReshareMessage2 && this.reshareMessage == message2.reshareMessage)) {
            return false;
        }
        boolean isSetDestinationIdentityIds = isSetDestinationIdentityIds();
        boolean isSetDestinationIdentityIds2 = message2.isSetDestinationIdentityIds();
        // Set equality ignores order, unlike the attachments list above.
        if ((isSetDestinationIdentityIds || isSetDestinationIdentityIds2) && !(isSetDestinationIdentityIds && isSetDestinationIdentityIds2 && this.destinationIdentityIds.equals(message2.destinationIdentityIds))) {
            return false;
        }
        boolean isSetSumId = isSetSumId();
        boolean isSetSumId2 = message2.isSetSumId();
        if ((isSetSumId || isSetSumId2) && !(isSetSumId && isSetSumId2 && this.sumId == message2.sumId)) {
            return false;
        }
        boolean isSetSpecialTag = isSetSpecialTag();
        boolean isSetSpecialTag2 = message2.isSetSpecialTag();
        if ((isSetSpecialTag || isSetSpecialTag2) && !(isSetSpecialTag && isSetSpecialTag2 && this.specialTag.equals(message2.specialTag))) {
            return false;
        }
        boolean isSetAuditStatus = isSetAuditStatus();
        boolean isSetAuditStatus2 = message2.isSetAuditStatus();
        // The last field folds the check into the return: true only when both lack auditStatus or
        // both hold equal values.
        return (!isSetAuditStatus && !isSetAuditStatus2) || (isSetAuditStatus && isSetAuditStatus2 && this.auditStatus.equals(message2.auditStatus));
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter what write emits
     * and what equals compares.
     */
    public List<MessageAttachment> getAttachments() {
        return this.attachments;
    }

    public AuditStatus getAuditStatus() {
        return this.auditStatus;
    }

    public String getBody() {
        return this.body;
    }

    public Set<Long> getDestinationIdentityIds() {
        return this.destinationIdentityIds;
    }

    public long getEventId() {
        return this.eventId;
    }

    public long getId() {
        return this.id;
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public int getSenderId() {
        return this.senderId;
    }

    public long getSentAt() {
        return this.sentAt;
    }

    public SpecialTag getSpecialTag() {
        return this.specialTag;
    }

    public long getSumId() {
        return this.sumId;
    }

    /**
     * Returns the same value for every instance, which keeps it consistent with equals, since
     * equal messages always hash alike.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isReshareMessage() {
        return this.reshareMessage;
    }

    /**
     * Object-valued fields have no issetVector slot; presence is simply non-null, so passing null
     * to the matching setter also clears the field.
     */
    public boolean isSetAttachments() {
        return this.attachments != null;
    }

    public boolean isSetAuditStatus() {
        return this.auditStatus != null;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    public boolean isSetDestinationIdentityIds() {
        return this.destinationIdentityIds != null;
    }

    /**
     * Presence of primitive fields comes from issetVector, not from the value, so an eventId of 0
     * can still count as present.
     */
    public boolean isSetEventId() {
        return this.issetVector[4];
    }

    public boolean isSetId() {
        return this.issetVector[0];
    }

    public boolean isSetMessageThreadId() {
        return this.issetVector[2];
    }

    public boolean isSetReshareMessage() {
        return this.issetVector[5];
    }

    public boolean isSetSenderId() {
        return this.issetVector[1];
    }

    public boolean isSetSentAt() {
        return this.issetVector[3];
    }

    public boolean isSetSpecialTag() {
        return this.specialTag != null;
    }

    public boolean isSetSumId() {
        return this.issetVector[6];
    }

    /**
     * Fills this message from the stream, one field per loop pass. Fields missing from the stream
     * keep their current values and flags, so reading into an object already in use overlays the
     * incoming fields on what it held rather than resetting it.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // Type 0 is the stop marker that write also emits last; returning here ends the
            // struct.
            if (field.type == (byte) 0) {
                return;
            }
            int i;
            switch (field.id) {
                case 1:
                    // Each case accepts a field only when its wire type matches the descriptor for
                    // that id, as idField uses 10; on a mismatch the whole value is skipped so the
                    // stream stays aligned for the next field, and the member is left untouched.
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.id = tProtocol.readI64();
                        // Primitive reads must also raise their issetVector flag, or write and
                        // equals would treat the value just read as absent.
                        setIdIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.senderId = tProtocol.readI32();
                        setSenderIdIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.messageThreadId = tProtocol.readI64();
                        setMessageThreadIdIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sentAt = tProtocol.readI64();
                        setSentAtIsSet(true);
                        break;
                    }
                case 5:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // Object fields need no flag: assigning the value is what marks them
                        // present, since isSetBody only tests for non-null.
                        this.body = tProtocol.readString();
                        break;
                    }
                case 6:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        TList tList = tProtocol.readListBegin();
                        // A fresh list replaces any existing one, so attachments from earlier
                        // reads or adds are dropped; exactly tList.size elements are then read,
                        // each as a nested struct through MessageAttachment.read.
                        this.attachments = new ArrayList();
                        for (i = 0; i < tList.size; i++) {
                            MessageAttachment messageAttachment = new MessageAttachment();
                            messageAttachment.read(tProtocol);
                            this.attachments.add(messageAttachment);
                        }
                        break;
                    }
                case 7:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.eventId = tProtocol.readI64();
                        setEventIdIsSet(true);
                        break;
                    }
                case 8:
                    if (field.type != (byte) 2) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.reshareMessage = tProtocol.readBool();
                        setReshareMessageIsSet(true);
                        break;
                    }
                case 9:
                    if (field.type != (byte) 14) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        TSet tSet = tProtocol.readSetBegin();
                        // Also replaced wholesale; duplicate ids in the stream collapse into one
                        // entry, so the set can end up smaller than tSet.size.
                        this.destinationIdentityIds = new HashSet();
                        for (i = 0; i < tSet.size; i++) {
                            this.destinationIdentityIds.add(Long.valueOf(tProtocol.readI64()));
                        }
                        break;
                    }
                case 10:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.sumId = tProtocol.readI64();
                        setSumIdIsSet(true);
                        break;
                    }
                case 11:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The int is mapped to the enum through findByValue; if that yields null,
                        // isSetSpecialTag reports the field as absent and write leaves it out.
                        this.specialTag = SpecialTag.findByValue(tProtocol.readI32());
                        break;
                    }
                case 12:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.auditStatus = AuditStatus.findByValue(tProtocol.readI32());
                        break;
                    }
                // Fields with ids not listed above are skipped rather than rejected, so extra
                // fields in the stream do not stop the read.
                default:
                    TProtocolUtil.skip(tProtocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here; passing null
     * clears the field.
     */
    public void setAttachments(List<MessageAttachment> list) {
        this.attachments = list;
    }

    /**
     * For object fields only false has an effect, clearing the value; true does nothing, because
     * presence is decided by non-null.
     */
    public void setAttachmentsIsSet(boolean value) {
        if (!value) {
            this.attachments = null;
        }
    }

    public void setAuditStatus(AuditStatus auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuditStatusIsSet(boolean value) {
        if (!value) {
            this.auditStatus = null;
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyIsSet(boolean value) {
        if (!value) {
            this.body = null;
        }
    }

    public void setDestinationIdentityIds(Set<Long> set) {
        this.destinationIdentityIds = set;
    }

    public void setDestinationIdentityIdsIsSet(boolean value) {
        if (!value) {
            this.destinationIdentityIds = null;
        }
    }

    /**
     * Primitive setters store the value and raise its issetVector flag in one step, so a value set
     * this way is always written and compared.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored eventId as is: the field stops being written and
     * compared, but getEventId still returns the old value.
     */
    public void setEventIdIsSet(boolean value) {
        this.issetVector[4] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    public void setMessageThreadIdIsSet(boolean value) {
        this.issetVector[2] = value;
    }

    public void setReshareMessage(boolean reshareMessage) {
        this.reshareMessage = reshareMessage;
        setReshareMessageIsSet(true);
    }

    public void setReshareMessageIsSet(boolean value) {
        this.issetVector[5] = value;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
        setSenderIdIsSet(true);
    }

    public void setSenderIdIsSet(boolean value) {
        this.issetVector[1] = value;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
        setSentAtIsSet(true);
    }

    public void setSentAtIsSet(boolean value) {
        this.issetVector[3] = value;
    }

    public void setSpecialTag(SpecialTag specialTag) {
        this.specialTag = specialTag;
    }

    public void setSpecialTagIsSet(boolean value) {
        if (!value) {
            this.specialTag = null;
        }
    }

    public void setSumId(long sumId) {
        this.sumId = sumId;
        setSumIdIsSet(true);
    }

    public void setSumIdIsSet(boolean value) {
        this.issetVector[6] = value;
    }

    /**
     * Emits present fields in ascending id order, each as a field header followed by its value;
     * absent fields are not written at all, so read on the other side keeps its own values for
     * them.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (isSetId()) {
            tProtocol.writeFieldBegin(idField);
            tProtocol.writeI64(this.id);
        }
        if (isSetSenderId()) {
            tProtocol.writeFieldBegin(senderIdField);
            tProtocol.writeI32(this.senderId);
        }
        if (isSetMessageThreadId()) {
            tProtocol.writeFieldBegin(messageThreadIdField);
            tProtocol.writeI64(this.messageThreadId);
        }
        if (isSetSentAt()) {
            tProtocol.writeFieldBegin(sentAtField);
            tProtocol.writeI64(this.sentAt);
        }
        if (isSetBody()) {
            tProtocol.writeFieldBegin(bodyField);
            tProtocol.writeString(this.body);
        }
        if (isSetAttachments()) {
            tProtocol.writeFieldBegin(attachmentsField);
            // The count written in the header is taken from the list here, and a reader loops
            // exactly that many times, so the elements that follow must match it.
            int size = this.attachments.size();
            // list header: element type, then element count
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 12);
            binaryProtocol.writeI32(size);
            // Each attachment follows as a nested struct produced by MessageAttachment.write,
            // which read consumes with MessageAttachment.read.
            for (MessageAttachment attachment : this.attachments) {
                attachment.write(tProtocol);
            }
        }
        if (isSetEventId()) {
            tProtocol.writeFieldBegin(eventIdField);
            tProtocol.writeI64(this.eventId);
        }
        // The boolean goes out as a single byte, 1 for true and 0 for false, which read takes back
        // through readBool.
        if (isSetReshareMessage()) {
            tProtocol.writeFieldBegin(reshareMessageField);
            ((TBinaryProtocol) tProtocol).writeByte((byte) (this.reshareMessage ? 1 : 0));
        }
        if (isSetDestinationIdentityIds()) {
            tProtocol.writeFieldBegin(destinationIdentityIdsField);
            int size = this.destinationIdentityIds.size();
            // set header: element type, then element count
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) tProtocol;
            binaryProtocol.writeByte((byte) 10);
            binaryProtocol.writeI32(size);
            // Element order carries no meaning here, since read collects the ids back into a
            // HashSet.
            for (Long identityId : this.destinationIdentityIds) {
                tProtocol.writeI64(identityId.longValue());
            }
        }
        if (isSetSumId()) {
            tProtocol.writeFieldBegin(sumIdField);
            tProtocol.writeI64(this.sumId);
        }
        if (isSetSpecialTag()) {
            tProtocol.writeFieldBegin(specialTagField);
            // Enums travel as their int value from getValue; read maps the int back through
            // findByValue.
            tProtocol.writeI32(this.specialTag.getValue());
        }
        if (isSetAuditStatus()) {
            tProtocol.writeFieldBegin(auditStatusField);
            tProtocol.writeI32(this.auditStatus.getValue());
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
