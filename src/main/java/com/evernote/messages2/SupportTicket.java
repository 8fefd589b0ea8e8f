/*
 * Models a support ticket as ten optional Thrift fields: nine strings, a LogFile struct at id 7
 * and a list of tag strings at id 10. A field counts as present exactly when it is non-null. The
 * isSet checks, the setXIsSet(false) clearers, equals, read and write all rely on that rule. read
 * fills fields from a Thrift struct until the stop marker. write emits only the present fields in
 * id order and then the 0 stop byte that read looks for.
 */
package com.evernote.messages2;

import com.evernote.account.LogFile;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.TException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Thrift descriptors are static, so Java serialization carries only the ten instance fields.
 */
public class SupportTicket implements Serializable {
  private static final TStruct STRUCT_DESC = new TStruct("SupportTicket");
  /**
   * Each descriptor pairs a field's name with its Thrift type code (11 string, 12 struct, 15 list)
   * and its id. They are assigned in the static block at the end of the class.
   */
  private static final TField APPLICATION_VERSION_FIELD;
  private static final TField CONTACT_EMAIL_FIELD;
  private static final TField OS_INFO_FIELD;
  private static final TField DEVICE_INFO_FIELD;
  private static final TField CARRIER_INFO_FIELD;
  private static final TField CONNECTION_INFO_FIELD;
  private static final TField LOG_FILE_FIELD;
  private static final TField SUBJECT_FIELD;
  private static final TField ISSUE_DESCRIPTION_FIELD;
  private static final TField TAGS_FIELD;
  /**
   * Every field starts null, meaning absent. There are no separate isset flags, so setting a field
   * to null and clearing it have the same effect.
   */
  private String applicationVersion;
  private String contactEmail;
  private String osInfo;
  private String deviceInfo;
  private String carrierInfo;
  private String connectionInfo;
  private LogFile logFile;
  private String subject;
  private String issueDescription;
  /**
   * setTags keeps the caller's list reference rather than a copy, so later changes to that list
   * show up in equals and write.
   */
  private List<String> tags;

  public SupportTicket() {
  }

  public String getApplicationVersion() {
    return this.applicationVersion;
  }

  /**
   * Any non-null string counts as present, and only null means absent. The other plain setters
   * behave the same way.
   */
  public void setApplicationVersion(String applicationVersion) {
    this.applicationVersion = applicationVersion;
  }

  /**
   * Passing true changes nothing, since presence follows the value. Passing false clears the field
   * to null so that write leaves it out. Every setXIsSet method below follows the same rule.
   */
  public void setApplicationVersionIsSet(boolean value) {
    if(!value) {
      this.applicationVersion = null;
    }

  }

  public String getContactEmail() {
    return this.contactEmail;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public void setContactEmailIsSet(boolean value) {
    if(!value) {
      this.contactEmail = null;
    }

  }

  public String getOsInfo() {
    return this.osInfo;
  }

  public void setOsInfo(String osInfo) {
    this.osInfo = osInfo;
  }

  public void setOsInfoIsSet(boolean value) {
    if(!value) {
      this.osInfo = null;
    }

  }

  public String getDeviceInfo() {
    return this.deviceInfo;
  }

  public void setDeviceInfo(String deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public void setDeviceInfoIsSet(boolean value) {
    if(!value) {
      this.deviceInfo = null;
    }

  }

  public String getCarrierInfo() {
    return this.carrierInfo;
  }

  public void setCarrierInfo(String carrierInfo) {
    this.carrierInfo = carrierInfo;
  }

  public void setCarrierInfoIsSet(boolean value) {
    if(!value) {
      this.carrierInfo = null;
    }

  }

  public String getConnectionInfo() {
    return this.connectionInfo;
  }

  public void setConnectionInfo(String connectionInfo) {
    this.connectionInfo = connectionInfo;
  }

  public void setConnectionInfoIsSet(boolean value) {
    if(!value) {
      this.connectionInfo = null;
    }

  }

  public LogFile getLogFile() {
    return this.logFile;
  }

  public void setLogFile(LogFile logFile) {
    this.logFile = logFile;
  }

  public void setLogFileIsSet(boolean value) {
    if(!value) {
      this.logFile = null;
    }

  }

  public String getSubject() {
    return this.subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setSubjectIsSet(boolean value) {
    if(!value) {
      this.subject = null;
    }

  }

  public String getIssueDescription() {
    return this.issueDescription;
  }

  public void setIssueDescription(String issueDescription) {
    this.issueDescription = issueDescription;
  }

  public void setIssueDescriptionIsSet(boolean value) {
    if(!value) {
      this.issueDescription = null;
    }

  }

  /**
   * Returns the live list, so changes made through it alter what write emits.
   */
  public List<String> getTags() {
    return this.tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public void setTagsIsSet(boolean value) {
    if(!value) {
      this.tags = null;
    }

  }

  /**
   * Compares fields in id order and returns false at the first field where presence differs, or
   * where both are present but unequal. Two absent fields count as equal. For example, a ticket
   * with tags null and one with an empty tag list differ, because the empty list is present.
   */
  public boolean equals(Object otherObj) {
    if(!(otherObj instanceof SupportTicket)) {
      return false;
    } else if(this == otherObj) {
      return true;
    } else {
      SupportTicket other = (SupportTicket)otherObj;
      boolean thisPresentApplicationVersion = this.isSetApplicationVersion();
      boolean otherPresentApplicationVersion = other.isSetApplicationVersion();
      // Each test reads as "both absent, or both present and equal". The equals call runs only
      // when this value is non-null, so it cannot throw NullPointerException.
      if(!thisPresentApplicationVersion && !otherPresentApplicationVersion || thisPresentApplicationVersion && otherPresentApplicationVersion && this.applicationVersion.equals(other.applicationVersion)) {
        boolean thisPresentContactEmail = this.isSetContactEmail();
        boolean otherPresentContactEmail = other.isSetContactEmail();
        if(!thisPresentContactEmail && !otherPresentContactEmail || thisPresentContactEmail && otherPresentContactEmail && this.contactEmail.equals(other.contactEmail)) {
          boolean thisPresentOsInfo = this.isSetOsInfo();
          boolean otherPresentOsInfo = other.isSetOsInfo();
          if(!thisPresentOsInfo && !otherPresentOsInfo || thisPresentOsInfo && otherPresentOsInfo && this.osInfo.equals(other.osInfo)) {
            boolean thisPresentDeviceInfo = this.isSetDeviceInfo();
            boolean otherPresentDeviceInfo = other.isSetDeviceInfo();
            if(!thisPresentDeviceInfo && !otherPresentDeviceInfo || thisPresentDeviceInfo && otherPresentDeviceInfo && this.deviceInfo.equals(other.deviceInfo)) {
              boolean thisPresentCarrierInfo = this.isSetCarrierInfo();
              boolean otherPresentCarrierInfo = other.isSetCarrierInfo();
              if(!thisPresentCarrierInfo && !otherPresentCarrierInfo || thisPresentCarrierInfo && otherPresentCarrierInfo && this.carrierInfo.equals(other.carrierInfo)) {
                boolean thisPresentConnectionInfo = this.isSetConnectionInfo();
                boolean otherPresentConnectionInfo = other.isSetConnectionInfo();
                if(!thisPresentConnectionInfo && !otherPresentConnectionInfo || thisPresentConnectionInfo && otherPresentConnectionInfo && this.connectionInfo.equals(other.connectionInfo)) {
                  boolean thisPresentLogFile = this.isSetLogFile();
                  boolean otherPresentLogFile = other.isSetLogFile();
                  if(!thisPresentLogFile && !otherPresentLogFile || thisPresentLogFile && otherPresentLogFile && this.logFile.equals(other.logFile)) {
                    boolean thisPresentSubject = this.isSetSubject();
                    boolean otherPresentSubject = other.isSetSubject();
                    if(!thisPresentSubject && !otherPresentSubject || thisPresentSubject && otherPresentSubject && this.subject.equals(other.subject)) {
                      boolean thisPresentIssueDescription = this.isSetIssueDescription();
                      boolean otherPresentIssueDescription = other.isSetIssueDescription();
                      if(!thisPresentIssueDescription && !otherPresentIssueDescription || thisPresentIssueDescription && otherPresentIssueDescription && this.issueDescription.equals(other.issueDescription)) {
                        boolean thisPresentTags = this.isSetTags();
                        boolean otherPresentTags = other.isSetTags();
                        if(!thisPresentTags && !otherPresentTags) {
                          return true;
                        } else {
                          return thisPresentTags && otherPresentTags?this.tags.equals(other.tags):false;
                        }
                      } else {
                        return false;
                      }
                    } else {
                      return false;
                    }
                  } else {
                    return false;
                  }
                } else {
                  return false;
                }
              } else {
                return false;
              }
            } else {
              return false;
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * A constant 0 is consistent with equals, since equal tickets always get equal hash codes.
   */
  public int hashCode() {
    return 0;
  }

  public boolean isSetApplicationVersion() {
    return this.applicationVersion != null;
  }

  public boolean isSetContactEmail() {
    return this.contactEmail != null;
  }

  public boolean isSetOsInfo() {
    return this.osInfo != null;
  }

  public boolean isSetDeviceInfo() {
    return this.deviceInfo != null;
  }

  public boolean isSetCarrierInfo() {
    return this.carrierInfo != null;
  }

  public boolean isSetConnectionInfo() {
    return this.connectionInfo != null;
  }

  public boolean isSetLogFile() {
    return this.logFile != null;
  }

  public boolean isSetSubject() {
    return this.subject != null;
  }

  public boolean isSetIssueDescription() {
    return this.issueDescription != null;
  }

  public boolean isSetTags() {
    return this.tags != null;
  }

  /**
   * Fields are assigned as they arrive and nothing is reset first, so reading into a used ticket
   * keeps any field the stream does not carry. A known id with a mismatched type is skipped and
   * leaves its field untouched. For example, id 3 arriving with type 8 is skipped, and osInfo
   * keeps its previous value.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();

    while(true) {
      TField field = iprot.readFieldBegin();
      // a field of type 0 marks the end of the struct
      if(field.type == 0) {
        return;
      }

      switch(field.id) {
        case 1:
          if(field.type == 11) {
            this.applicationVersion = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if(field.type == 11) {
            this.contactEmail = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if(field.type == 11) {
            this.osInfo = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4:
          if(field.type == 11) {
            this.deviceInfo = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5:
          if(field.type == 11) {
            this.carrierInfo = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6:
          if(field.type == 11) {
            this.connectionInfo = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7:
          // logFile accepts only type 12 (struct). It gets a fresh LogFile that reads its own body
          // from the same stream.
          if(field.type == 12) {
            this.logFile = new LogFile();
            this.logFile.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8:
          if(field.type == 11) {
            this.subject = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9:
          if(field.type == 11) {
            this.issueDescription = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10:
          if(field.type == 15) {
            // The header's count decides how many strings are read, and the list is presized to
            // that count. A new list replaces any earlier tags rather than appending to them.
            TList tagList = iprot.readListBegin();
            this.tags = new ArrayList<>(tagList.size);

            for(int i = 0; i < tagList.size; ++i) {
              String tag = iprot.readString();
              this.tags.add(tag);
            }
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Unknown ids are skipped whole, so the next readFieldBegin starts at a field header.
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          break;
      }
    }
  }

  /**
   * Writes the present fields in id order 1 to 10. oprot must be a TBinaryProtocol because the tag
   * list header and the stop byte are written through casts. For example, a ticket with only
   * subject set produces the subject field header, the string and then a single 0 byte.
   */
  public void write(TProtocol oprot) throws TException {
    if(this.applicationVersion != null && this.isSetApplicationVersion()) {
      oprot.writeFieldBegin(APPLICATION_VERSION_FIELD);
      oprot.writeString(this.applicationVersion);
    }

    if(this.contactEmail != null && this.isSetContactEmail()) {
      oprot.writeFieldBegin(CONTACT_EMAIL_FIELD);
      oprot.writeString(this.contactEmail);
    }

    if(this.osInfo != null && this.isSetOsInfo()) {
      oprot.writeFieldBegin(OS_INFO_FIELD);
      oprot.writeString(this.osInfo);
    }

    if(this.deviceInfo != null && this.isSetDeviceInfo()) {
      oprot.writeFieldBegin(DEVICE_INFO_FIELD);
      oprot.writeString(this.deviceInfo);
    }

    if(this.carrierInfo != null && this.isSetCarrierInfo()) {
      oprot.writeFieldBegin(CARRIER_INFO_FIELD);
      oprot.writeString(this.carrierInfo);
    }

    if(this.connectionInfo != null && this.isSetConnectionInfo()) {
      oprot.writeFieldBegin(CONNECTION_INFO_FIELD);
      oprot.writeString(this.connectionInfo);
    }

    // The nested LogFile writes its own fields directly after this header.
    if(this.logFile != null && this.isSetLogFile()) {
      oprot.writeFieldBegin(LOG_FILE_FIELD);
      this.logFile.write(oprot);
    }

    if(this.subject != null && this.isSetSubject()) {
      oprot.writeFieldBegin(SUBJECT_FIELD);
      oprot.writeString(this.subject);
    }

    if(this.issueDescription != null && this.isSetIssueDescription()) {
      oprot.writeFieldBegin(ISSUE_DESCRIPTION_FIELD);
      oprot.writeString(this.issueDescription);
    }

    if(this.tags != null && this.isSetTags()) {
      oprot.writeFieldBegin(TAGS_FIELD);
      // The list header is written by hand through TBinaryProtocol, so oprot must be that type or
      // the cast fails.
      TBinaryProtocol writer = (TBinaryProtocol)oprot;
      // An empty tag list is still written, as a header with count 0, because presence depends
      // only on the list being non-null.
      int size = this.tags.size();
      // list header: element type (string) followed by the element count
      writer.writeByte((byte)11);
      writer.writeI32(size);
      Iterator<String> iterator = this.tags.iterator();

      while(iterator.hasNext()) {
        String tag = iterator.next();
        oprot.writeString(tag);
      }
    }

    // field stop marker
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }

  /**
   * Creates the list on first use, so isSetTags is true after this call. Duplicates are kept, and
   * the order of addition is the order on the wire.
   */
  public void addToTags(String elem) {
    if(this.tags == null) {
      this.tags = new ArrayList<>();
    }

    this.tags.add(elem);
  }

  static {
    // These ids and type codes must match the case labels and type checks in read. Otherwise
    // fields written here are skipped when read back.
    APPLICATION_VERSION_FIELD = new TField("applicationVersion", (byte)11, (short)1);
    CONTACT_EMAIL_FIELD = new TField("contactEmail", (byte)11, (short)2);
    OS_INFO_FIELD = new TField("osInfo", (byte)11, (short)3);
    DEVICE_INFO_FIELD = new TField("deviceInfo", (byte)11, (short)4);
    CARRIER_INFO_FIELD = new TField("carrierInfo", (byte)11, (short)5);
    CONNECTION_INFO_FIELD = new TField("connectionInfo", (byte)11, (short)6);
    LOG_FILE_FIELD = new TField("logFile", (byte)12, (short)7);
    SUBJECT_FIELD = new TField("subject", (byte)11, (short)8);
    ISSUE_DESCRIPTION_FIELD = new TField("issueDescription", (byte)11, (short)9);
    TAGS_FIELD = new TField("tags", (byte)15, (short)10);
  }
}
