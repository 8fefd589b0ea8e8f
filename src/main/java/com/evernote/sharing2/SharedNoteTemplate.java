/*
 * Holds a note guid, a list of Contact structs, a Privilege, a recipient thread id and a
 * down-privilege flag, and converts them to and from a Thrift protocol stream. Reference fields
 * count as present when non-null. The two primitives rely on __isset_vector instead, since their
 * defaults 0 and false are valid values. read and the value setters mark the primitives present.
 * equals and write consult the same presence tests, and write emits only present fields in id
 * order 1 to 5, followed by a STOP byte.
 */
package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.account.Privilege;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharedNoteTemplate implements Serializable {

  private static final TStruct structDesc = new TStruct("SharedNoteTemplate");
  /**
   * Declaration order differs from the ids: noteGuid 1, recipientContacts 2, privilege 3,
   * recipientThreadId 4, needSupportDownPrivilege 5. write follows the ids, not this order.
   */
  private static final TField noteGuidField = new TField("noteGuid", TType.STRING, (short) 1);
  private static final TField recipientThreadIdField = new TField("recipientThreadId", TType.I64, (short) 4);
  private static final TField recipientContactsField = new TField("recipientContacts", TType.LIST, (short) 2);
  private static final TField privilegeField = new TField("privilege", TType.I32, (short) 3);
  private static final TField needSupportDownPrivilegeField = new TField("needSupportDownPrivilege", TType.BOOL, (short) 5);

  private String noteGuid;
  private List<Contact> recipientContacts;
  private Privilege privilege;
  /**
   * Meaningful only while __isset_vector[0] is true; otherwise equals and write ignore it.
   */
  private long recipientThreadId;
  private boolean needSupportDownPrivilege;
  // [0]: recipientThreadId set, [1]: needSupportDownPrivilege set
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Creates the list on first use, so even one call makes isSetRecipientContacts true. For
   * example, two calls on a fresh object leave a two-element list.
   */
  public void addToRecipientContacts(Contact elem) {
    if (this.recipientContacts == null) {
      this.recipientContacts = new ArrayList<>();
    }
    this.recipientContacts.add(elem);
  }

  /**
   * Applies the presence rule per field: absent on both sides matches, present on one side fails,
   * and present on both compares values. Primitives use ==, while recipientContacts uses
   * List.equals, which is order-sensitive, so [a, b] and [b, a] differ. A thread id of 5 with its
   * flag cleared counts as absent.
   */
  @Override
  public boolean equals(Object that) {
    if (!(that instanceof SharedNoteTemplate)) {
      return false;
    }
    if (this == that) {
      return true;
    }

    boolean this_present_noteGuid = this.isSetNoteGuid();
    boolean that_present_noteGuid = ((SharedNoteTemplate) that).isSetNoteGuid();
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid)) {
        return false;
      }
      if (!(this.noteGuid.equals(((SharedNoteTemplate) that).noteGuid))) {
        return false;
      }
    }

    boolean this_present_recipientThreadId = this.isSetRecipientThreadId();
    boolean that_present_recipientThreadId = ((SharedNoteTemplate) that).isSetRecipientThreadId();
    if (this_present_recipientThreadId || that_present_recipientThreadId) {
      if (!(this_present_recipientThreadId && that_present_recipientThreadId)) {
        return false;
      }
      if (!(this.recipientThreadId == ((SharedNoteTemplate) that).recipientThreadId)) {
        return false;
      }
    }

    boolean this_present_recipientContacts = this.isSetRecipientContacts();
    boolean that_present_recipientContacts = ((SharedNoteTemplate) that).isSetRecipientContacts();
    if (this_present_recipientContacts || that_present_recipientContacts) {
      if (!(this_present_recipientContacts && that_present_recipientContacts)) {
        return false;
      }
      if (!(this.recipientContacts.equals(((SharedNoteTemplate) that).recipientContacts))) {
        return false;
      }
    }

    boolean this_present_privilege = this.isSetPrivilege();
    boolean that_present_privilege = ((SharedNoteTemplate) that).isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege)) {
        return false;
      }
      if (!(this.privilege.equals(((SharedNoteTemplate) that).privilege))) {
        return false;
      }
    }

    boolean this_present_needSupportDownPrivilege = this.isSetNeedSupportDownPrivilege();
    boolean that_present_needSupportDownPrivilege = ((SharedNoteTemplate) that).isSetNeedSupportDownPrivilege();
    if (this_present_needSupportDownPrivilege || that_present_needSupportDownPrivilege) {
      if (!(this_present_needSupportDownPrivilege && that_present_needSupportDownPrivilege)) {
        return false;
      }
      if (!(this.needSupportDownPrivilege == ((SharedNoteTemplate) that).needSupportDownPrivilege)) {
        return false;
      }
    }

    return true;
  }

  public String getNoteGuid() {
    return noteGuid;
  }

  public Privilege getPrivilege() {
    return privilege;
  }

  public List<Contact> getRecipientContacts() {
    return recipientContacts;
  }

  /**
   * Returns the stored number even when isSetRecipientThreadId is false, so check the flag before
   * relying on it.
   */
  public long getRecipientThreadId() {
    return recipientThreadId;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Returns false both for an explicit false and for a value never set;
   * isSetNeedSupportDownPrivilege tells the two apart.
   */
  public boolean isNeedSupportDownPrivilege() {
    return needSupportDownPrivilege;
  }

  public boolean isSetNeedSupportDownPrivilege() {
    return this.__isset_vector[1];
  }

  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public boolean isSetRecipientContacts() {
    return this.recipientContacts != null;
  }

  public boolean isSetRecipientThreadId() {
    return this.__isset_vector[0];
  }

  /**
   * Fills fields by id until the STOP header, skipping mismatched types and unknown ids. The
   * primitive cases set their flag only after reading a value, so a skipped field 4 or 5 stays
   * absent.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    TField __field = iprot.readFieldBegin();
    while (__field.type != TType.STOP) {
      switch (__field.id) {
        case 1:
          if (__field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 2:
          if (__field.type == TType.LIST) {
            // Uses the announced element count as the list's capacity, then reads exactly that
            // many Contact structs in order. A count of 0 gives an empty but present list, which
            // equals treats differently from a null one.
            TList list = iprot.readListBegin();
            this.recipientContacts = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++) {
              Contact elem = new Contact();
              elem.read(iprot);
              this.recipientContacts.add(elem);
            }

          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 3:
          if (__field.type == TType.I32) {
            // Converts the wire integer with Privilege.findByValue. isSetPrivilege then reports
            // whether that lookup gave a non-null result.
            this.privilege = Privilege.findByValue(iprot.readI32());
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 4:
          if (__field.type == TType.I64) {
            this.recipientThreadId = iprot.readI64();
            this.setRecipientThreadIdIsSet(true);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        case 5:
          if (__field.type == TType.BOOL) {
            this.needSupportDownPrivilege = iprot.readBool();
            this.setNeedSupportDownPrivilegeIsSet(true);
          }
          else {
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          __field = iprot.readFieldBegin();
          break;

        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          __field = iprot.readFieldBegin();
      }
    }
  }

  public void setNeedSupportDownPrivilege(boolean needSupportDownPrivilege) {
    this.needSupportDownPrivilege = needSupportDownPrivilege;
    this.setNeedSupportDownPrivilegeIsSet(true);
  }

  /**
   * Unlike the reference fields' IsSet methods, this one stores the flag either way. Passing true
   * without a value marks the current stored value, possibly the default false, as present.
   */
  public void setNeedSupportDownPrivilegeIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  /**
   * Only false does anything, and it nulls noteGuid. A reference field cannot be marked present
   * without a value.
   */
  public void setNoteGuidIsSet(boolean __value) {
    if (!__value) {
      this.noteGuid = null;
    }
  }

  public void setPrivilege(Privilege privilege) {
    this.privilege = privilege;
  }

  public void setPrivilegeIsSet(boolean __value) {
    if (!__value) {
      this.privilege = null;
    }
  }

  public void setRecipientContacts(List<Contact> recipientContacts) {
    this.recipientContacts = recipientContacts;
  }

  public void setRecipientContactsIsSet(boolean __value) {
    if (!__value) {
      this.recipientContacts = null;
    }
  }

  public void setRecipientThreadId(long recipientThreadId) {
    this.recipientThreadId = recipientThreadId;
    this.setRecipientThreadIdIsSet(true);
  }

  /**
   * Clearing the flag keeps the stored number. For example, after setRecipientThreadId(7) and then
   * setRecipientThreadIdIsSet(false), getRecipientThreadId() still returns 7, but write omits
   * field 4.
   */
  public void setRecipientThreadIdIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  public void write(TProtocol oprot) throws TException {
    if (this.noteGuid != null) {
      oprot.writeFieldBegin(noteGuidField);
      oprot.writeString(this.noteGuid);
    }
    if (this.recipientContacts != null) {
      oprot.writeFieldBegin(recipientContactsField);
      // The size is taken once, before iterating. The count in the header therefore matches the
      // elements that follow only if the list is not changed meanwhile.
      int size = this.recipientContacts.size();
      // list header: element type (struct), then element count
      oprot.writeByte(TType.STRUCT);
      oprot.writeI32(size);
      for (Contact contact : this.recipientContacts) {
        contact.write(oprot);
      }
    }
    if (this.privilege != null) {
      oprot.writeFieldBegin(privilegeField);
      // Privilege is written as the integer from getValue, which is the form read passes to
      // findByValue.
      oprot.writeI32(this.privilege.getValue());
    }
    if (this.isSetRecipientThreadId()) {
      oprot.writeFieldBegin(recipientThreadIdField);
      oprot.writeI64(this.recipientThreadId);
    }
    if (this.isSetNeedSupportDownPrivilege()) {
      oprot.writeFieldBegin(needSupportDownPrivilegeField);
      // The flag is encoded as one byte: 1 for true, 0 for false.
      oprot.writeByte((byte)(this.needSupportDownPrivilege ? 1 : 0));
    }
    // field stop marker
    oprot.writeByte(TType.STOP);
  }
}
