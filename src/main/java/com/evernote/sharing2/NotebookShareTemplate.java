/*
 * Describes a request to share one notebook: its guid, a list of recipient contacts, a privilege
 * level and a recipient thread id, with Thrift binary read and write. The three reference fields
 * count as present when non-null, while the primitive thread id has its own flag in issetVector.
 * equals and write follow these presence rules rather than the raw values. read accepts fields in
 * any order by id, and write emits them in id order 1 to 4.
 */
package com.evernote.sharing2;

import com.evernote.account.Contact;
import com.evernote.edam.type.SharePrivilege;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotebookShareTemplate implements Serializable {
	private static final TStruct STRUCT_DESC = new TStruct("NotebookShareTemplate");
	private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
	private static final TField RECIPIENT_THREAD_ID_FIELD_DESC = new TField("recipientThreadId", TType.I64, (short) 4);
	private static final TField RECIPIENT_CONTACTS_FIELD_DESC = new TField("recipientContacts", TType.LIST, (short) 2);
	private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);
	private String notebookGuid;
	private long recipientThreadId;
	private List<Contact> recipientContacts;
	private SharePrivilege privilege;
	/**
	 * Slot 0 marks recipientThreadId as set, because a long of 0 cannot otherwise be told apart
	 * from an absent id.
	 */
	private boolean[] issetVector = new boolean[1];

	/**
	 * Creates the list on first use, so adding to a template whose contacts were never set, or
	 * were cleared, starts a fresh one-element list.
	 */
	public void addToRecipientContacts(Contact elem) {
		if (this.recipientContacts == null) {
			this.recipientContacts = new ArrayList<>();
		}

		this.recipientContacts.add(elem);
	}

	/**
	 * Compares guid, then thread id, then contacts, then privilege, requiring matching presence
	 * before comparing values. The thread id value is ignored when it is unset on both sides, so
	 * templates holding ids 5 and 9 with both flags cleared are equal. Contacts compare as ordered
	 * lists, element by element.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof NotebookShareTemplate)) {
			return false;
		} else if (this == other) {
			return true;
		} else {
			NotebookShareTemplate that = (NotebookShareTemplate) other;
			boolean thisPresent = this.isSetNotebookGuid();
			boolean thatPresent = that.isSetNotebookGuid();
			if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
				if (thisPresent && thatPresent) {
					if (!this.notebookGuid.equals(that.notebookGuid)) {
						return false;
					}
				}

				thisPresent = this.isSetRecipientThreadId();
				thatPresent = that.isSetRecipientThreadId();
				if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
					if (thisPresent && thatPresent) {
						if (this.recipientThreadId != that.recipientThreadId) {
							return false;
						}
					}

					thisPresent = this.isSetRecipientContacts();
					thatPresent = that.isSetRecipientContacts();
					if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
						if (thisPresent && thatPresent) {
							if (!this.recipientContacts.equals(that.recipientContacts)) {
								return false;
							}
						}

						thisPresent = this.isSetPrivilege();
						thatPresent = that.isSetPrivilege();
						if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
							if (thisPresent && thatPresent) {
								if (!this.privilege.equals(that.privilege)) {
									return false;
								}
							}

							return true;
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

	public String getNotebookGuid() {
		return this.notebookGuid;
	}

	public SharePrivilege getPrivilege() {
		return this.privilege;
	}

	public List<Contact> getRecipientContacts() {
		return this.recipientContacts;
	}

	/**
	 * Returns 0 when never set. After setRecipientThreadIdIsSet(false) it still returns the old
	 * value, so check isSetRecipientThreadId first.
	 */
	public long getRecipientThreadId() {
		return this.recipientThreadId;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public boolean isSetNotebookGuid() {
		return this.notebookGuid != null;
	}

	public boolean isSetPrivilege() {
		return this.privilege != null;
	}

	public boolean isSetRecipientContacts() {
		return this.recipientContacts != null;
	}

	public boolean isSetRecipientThreadId() {
		return this.issetVector[0];
	}

	/**
	 * A string in field 1 gives the guid and a list in field 2 gives the contacts. An i32 in field
	 * 3 becomes a privilege through SharePrivilege.findByValue, and an i64 in field 4 gives the
	 * thread id and raises its flag. Mismatched types and unknown ids are skipped whole.
	 */
	public void read(TProtocol protocol) throws TException {
		protocol.readStructBegin();

		while (true) {
			TField field = protocol.readFieldBegin();
			// field type 0 marks the end of the struct
			if (field.type == TType.STOP) {
				return;
			}

			short fieldId = field.id;
			if (fieldId != 1) {
				if (fieldId != 2) {
					if (fieldId != 3) {
						if (fieldId != 4) {
							TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
						} else if (field.type == TType.I64) {
							this.recipientThreadId = protocol.readI64();
							this.setRecipientThreadIdIsSet(true);
						} else {
							TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
						}
					} else if (field.type == TType.I32) {
						this.privilege = SharePrivilege.findByValue(protocol.readI32());
					} else {
						TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
					}
				} else if (field.type == TType.LIST) {
					TList list = protocol.readListBegin();
					// The count read from the stream sizes the list up front, and a negative count
					// makes the ArrayList constructor throw. Each element is then read as a
					// Contact struct.
					this.recipientContacts = new ArrayList<>(list.size);

					for (int i = 0; i < list.size; ++i) {
						Contact contact = new Contact();
						contact.read(protocol);
						this.recipientContacts.add(contact);
					}
				} else {
					TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
				}
			} else if (field.type == TType.STRING) {
				this.notebookGuid = protocol.readString();
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}

	public void setNotebookGuid(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}

	public void setNotebookGuidIsSet(boolean value) {
		if (!value) {
			this.notebookGuid = null;
		}

	}

	public void setPrivilege(SharePrivilege privilege) {
		this.privilege = privilege;
	}

	public void setPrivilegeIsSet(boolean value) {
		if (!value) {
			this.privilege = null;
		}

	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes made through either reference,
	 * including by addToRecipientContacts, are seen by both.
	 */
	public void setRecipientContacts(List<Contact> recipientContacts) {
		this.recipientContacts = recipientContacts;
	}

	public void setRecipientContactsIsSet(boolean value) {
		if (!value) {
			this.recipientContacts = null;
		}

	}

	/**
	 * Also raises the presence flag, so even an id of 0 is written and compared.
	 */
	public void setRecipientThreadId(long recipientThreadId) {
		this.recipientThreadId = recipientThreadId;
		this.setRecipientThreadIdIsSet(true);
	}

	/**
	 * Unlike the other IsSet setters, this one honours true as well as false, since it sets the
	 * flag directly. Clearing it does not reset the stored id.
	 */
	public void setRecipientThreadIdIsSet(boolean value) {
		this.issetVector[0] = value;
	}

	public void write(TProtocol protocol) throws TException {
		if (this.isSetNotebookGuid()) {
			protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
			protocol.writeString(this.notebookGuid);
		}

		// The list header is written by hand as the element type byte followed by a 32-bit count,
		// and then each Contact writes itself. An empty list still produces that header with a
		// count of 0.
		if (this.isSetRecipientContacts()) {
			protocol.writeFieldBegin(RECIPIENT_CONTACTS_FIELD_DESC);
			int size = this.recipientContacts.size();
			TBinaryProtocol binaryProtocol = (TBinaryProtocol) protocol;
			// list header: element type 12 (struct), then the element count
			binaryProtocol.writeByte(TType.STRUCT);
			binaryProtocol.writeI32(size);

			for (Contact contact : this.recipientContacts) {
				contact.write(protocol);
			}
		}

		if (this.isSetPrivilege()) {
			protocol.writeFieldBegin(PRIVILEGE_FIELD_DESC);
			protocol.writeI32(this.privilege.getValue());
		}

		if (this.isSetRecipientThreadId()) {
			protocol.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD_DESC);
			protocol.writeI64(this.recipientThreadId);
		}

		((TBinaryProtocol) protocol).writeByte(TType.STOP);
	}
}
