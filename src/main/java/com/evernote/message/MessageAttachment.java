/*
 * Holds a message attachment as eight optional fields and converts it to and from the Thrift wire
 * format through a TProtocol. Object fields count as present when non-null, while the int userId
 * tracks presence with a flag in __isset_vector, which setUserId and read both set. read walks
 * incoming fields by id, stores those with the expected type and skips the rest. write emits only
 * present fields, in id order, followed by a stop marker. equals compares presence first and then
 * values, so an unset field and a set one never match.
 */
package com.evernote.message;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.io.Serializable;

/**
 * Every field is optional. A caller can build an instance with the setters, or by calling read on
 * an empty instance, and then hand it to write.
 */
public class MessageAttachment implements Serializable {
  private String guid;
  private String shardId;
  private AttachmentType type;
  private String title;
  private String snippet;
  private String noteStoreUrl;
  /**
   * An int can't be null, so a value of 0 looks the same as "never assigned". Its presence is kept
   * separately in __isset_vector.
   */
  private int userId;
  private String webApiUrlPrefix;

  /**
   * Index of userId's flag in __isset_vector. The array has one slot because userId is the only
   * primitive field.
   */
  private static final int __USERID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Each TField pairs a wire type code with a field id. write sends these headers, and read's
   * switch matches the same ids 1 to 8.
   */
  private static final TStruct structDesc = new TStruct("MessageAttachment");
  private static final TField guidField = new TField("guid", (byte)11, (short)1);
  private static final TField shardIdField = new TField("shardId", (byte)11, (short)2);
  private static final TField typeField = new TField("type", (byte)8, (short)3);
  private static final TField titleField = new TField("title", (byte)11, (short)4);
  private static final TField snippetField = new TField("snippet", (byte)11, (short)5);
  private static final TField noteStoreUrlField = new TField("noteStoreUrl", (byte)11, (short)6);
  private static final TField userIdField = new TField("userId", (byte)8, (short)7);
  private static final TField webApiUrlPrefixField = new TField("webApiUrlPrefix", (byte)11, (short)8);

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  // Returns true if field guid is set (has been assigned a value) and false otherwise
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Passing false clears the value. Passing true does nothing, because presence is derived from
   * guid being non-null. The other object fields' IsSet setters follow the same rule.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  // Returns true if field shardId is set (has been assigned a value) and false otherwise
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public AttachmentType getType() {
    return this.type;
  }

  public void setType(AttachmentType type) {
    this.type = type;
  }

  // Returns true if field type is set (has been assigned a value) and false otherwise
  public boolean isSetType() {
    return this.type != null;
  }

  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  // Returns true if field title is set (has been assigned a value) and false otherwise
  public boolean isSetTitle() {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public String getSnippet() {
    return this.snippet;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  // Returns true if field snippet is set (has been assigned a value) and false otherwise
  public boolean isSetSnippet() {
    return this.snippet != null;
  }

  public void setSnippetIsSet(boolean value) {
    if (!value) {
      this.snippet = null;
    }
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  // Returns true if field noteStoreUrl is set (has been assigned a value) and false otherwise
  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value) {
      this.noteStoreUrl = null;
    }
  }

  public int getUserId() {
    return this.userId;
  }

  /**
   * Setting the flag here means an explicit setUserId(0) is still treated as present and gets
   * written.
   */
  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  // Returns true if field userId is set (has been assigned a value) and false otherwise
  public boolean isSetUserId() {
    return __isset_vector[__USERID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored int in place, but write and equals then ignore it.
   */
  public void setUserIdIsSet(boolean value) {
    __isset_vector[__USERID_ISSET_ID] = value;
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  // Returns true if field webApiUrlPrefix is set (has been assigned a value) and false otherwise
  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value) {
      this.webApiUrlPrefix = null;
    }
  }

  /**
   * Fields that don't appear in the input keep whatever value the instance already held, because
   * read never resets state before parsing.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      // Each case checks the wire type before reading. A field whose id matches but whose type
      // differs is skipped, so the stream stays aligned.
      switch (__field.id)
      {
        case 1: // GUID
          if (__field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // SHARD_ID
          if (__field.type == TType.STRING) {
            this.shardId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // TYPE
          if (__field.type == TType.I32) {
            // The int is mapped through AttachmentType.findByValue, and write sends
            // type.getValue(). Those two must agree for a value to round-trip.
            this.type = AttachmentType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // TITLE
          if (__field.type == TType.STRING) {
            this.title = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // SNIPPET
          if (__field.type == TType.STRING) {
            this.snippet = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // NOTE_STORE_URL
          if (__field.type == TType.STRING) {
            this.noteStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // USER_ID
          if (__field.type == TType.I32) {
            this.userId = iprot.readI32();
            // Marking the flag lets a received 0 count as present, exactly as setUserId does.
            setUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // WEB_API_URL_PREFIX
          if (__field.type == TType.STRING) {
            this.webApiUrlPrefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          // Unknown ids are skipped whole, nested content included, so input carrying extra fields
          // still parses.
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
      }
      // Called after every field, whether it was stored or skipped, to keep the protocol's field
      // framing balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Null object fields and an unflagged userId are left out entirely. A reader therefore sees them
   * as absent, not as empty values.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(structDesc);
    if (this.guid != null) {
      if (isSetGuid()) {
        oprot.writeFieldBegin(guidField);
        oprot.writeString(this.guid);
        oprot.writeFieldEnd();
      }
    }
    if (this.shardId != null) {
      if (isSetShardId()) {
        oprot.writeFieldBegin(shardIdField);
        oprot.writeString(this.shardId);
        oprot.writeFieldEnd();
      }
    }
    if (this.type != null) {
      if (isSetType()) {
        oprot.writeFieldBegin(typeField);
        // The enum goes out as its int value under field id 3.
        oprot.writeI32(this.type.getValue());
        oprot.writeFieldEnd();
      }
    }
    if (this.title != null) {
      if (isSetTitle()) {
        oprot.writeFieldBegin(titleField);
        oprot.writeString(this.title);
        oprot.writeFieldEnd();
      }
    }
    if (this.snippet != null) {
      if (isSetSnippet()) {
        oprot.writeFieldBegin(snippetField);
        oprot.writeString(this.snippet);
        oprot.writeFieldEnd();
      }
    }
    if (this.noteStoreUrl != null) {
      if (isSetNoteStoreUrl()) {
        oprot.writeFieldBegin(noteStoreUrlField);
        oprot.writeString(this.noteStoreUrl);
        oprot.writeFieldEnd();
      }
    }
    // The decision rests on the flag alone. A userId of 0 with the flag set is written, and a
    // non-zero userId with the flag cleared is not.
    if (isSetUserId()) {
      oprot.writeFieldBegin(userIdField);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (this.webApiUrlPrefix != null) {
      if (isSetWebApiUrlPrefix()) {
        oprot.writeFieldBegin(webApiUrlPrefixField);
        oprot.writeString(this.webApiUrlPrefix);
        oprot.writeFieldEnd();
      }
    }
    // end-of-struct marker
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * For each field, a mismatch in presence returns false and two absent fields count as equal. For
   * example, if one instance has userId 0 set and the other has userId 0 unset, they are not
   * equal.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (!(that instanceof MessageAttachment))
      return false;
    // The identity shortcut comes after the null and type checks, and gives the same answer they
    // would have.
    if (this == that)
      return true;

    MessageAttachment thatMessageAttachment = (MessageAttachment)that;

    boolean this_present_guid = true && this.isSetGuid();
    boolean that_present_guid = true && thatMessageAttachment.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(thatMessageAttachment.guid))
        return false;
    }

    boolean this_present_shardId = true && this.isSetShardId();
    boolean that_present_shardId = true && thatMessageAttachment.isSetShardId();
    if (this_present_shardId || that_present_shardId) {
      if (!(this_present_shardId && that_present_shardId))
        return false;
      if (!this.shardId.equals(thatMessageAttachment.shardId))
        return false;
    }

    boolean this_present_type = true && this.isSetType();
    boolean that_present_type = true && thatMessageAttachment.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(thatMessageAttachment.type))
        return false;
    }

    boolean this_present_title = true && this.isSetTitle();
    boolean that_present_title = true && thatMessageAttachment.isSetTitle();
    if (this_present_title || that_present_title) {
      if (!(this_present_title && that_present_title))
        return false;
      if (!this.title.equals(thatMessageAttachment.title))
        return false;
    }

    boolean this_present_snippet = true && this.isSetSnippet();
    boolean that_present_snippet = true && thatMessageAttachment.isSetSnippet();
    if (this_present_snippet || that_present_snippet) {
      if (!(this_present_snippet && that_present_snippet))
        return false;
      if (!this.snippet.equals(thatMessageAttachment.snippet))
        return false;
    }

    boolean this_present_noteStoreUrl = true && this.isSetNoteStoreUrl();
    boolean that_present_noteStoreUrl = true && thatMessageAttachment.isSetNoteStoreUrl();
    if (this_present_noteStoreUrl || that_present_noteStoreUrl) {
      if (!(this_present_noteStoreUrl && that_present_noteStoreUrl))
        return false;
      if (!this.noteStoreUrl.equals(thatMessageAttachment.noteStoreUrl))
        return false;
    }

    boolean this_present_userId = true && this.isSetUserId();
    boolean that_present_userId = true && thatMessageAttachment.isSetUserId();
    if (this_present_userId || that_present_userId) {
      if (!(this_present_userId && that_present_userId))
        return false;
      // userId is compared by value with != because it is primitive.
      if (this.userId != thatMessageAttachment.userId)
        return false;
    }

    boolean this_present_webApiUrlPrefix = true && this.isSetWebApiUrlPrefix();
    boolean that_present_webApiUrlPrefix = true && thatMessageAttachment.isSetWebApiUrlPrefix();
    if (this_present_webApiUrlPrefix || that_present_webApiUrlPrefix) {
      if (!(this_present_webApiUrlPrefix && that_present_webApiUrlPrefix))
        return false;
      if (!this.webApiUrlPrefix.equals(thatMessageAttachment.webApiUrlPrefix))
        return false;
    }

    return true;
  }

  /**
   * A constant hash stays consistent with equals whatever the field values are.
   */
  @Override
  public int hashCode() {
    return 0;
  }

}
