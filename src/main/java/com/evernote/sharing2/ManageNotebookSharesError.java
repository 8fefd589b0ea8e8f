/*
 * Holds an error record made of up to three optional structs, a user identity and two exception
 * structs, and moves it to and from a Thrift binary stream. A field counts as present exactly when
 * its reference is non-null, and the isSet checks, equals and write all rest on that rule. read
 * fills fields by id 1 to 3, and write emits the set fields in the same id order.
 */
package com.evernote.sharing2;

import com.evernote.account.UserIdentity;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class ManageNotebookSharesError implements Serializable {
	private static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesError");
	private static final TField USER_IDENTITY_FIELD_DESC = new TField("userIdentity", TType.STRUCT, (short) 1);
	private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short) 2);
	private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short) 3);
	private UserIdentity userIdentity;
	private AppFeedbackInfo userException;
	private EdamNotFoundException notFoundException;

	/**
	 * Two instances are equal only when each of the three fields is present in both or absent in
	 * both, and every present pair compares equal. For example, one with only userException set
	 * never equals one that has both userException and notFoundException set. A null or foreign
	 * argument fails the instanceof test first.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ManageNotebookSharesError)) {
			return false;
		} else if (this == other) {
			return true;
		} else {
			ManageNotebookSharesError that = (ManageNotebookSharesError) other;
			boolean thisPresent = this.isSetUserIdentity();
			boolean thatPresent = that.isSetUserIdentity();
			if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
				if (thisPresent && thatPresent) {
					if (!this.userIdentity.equals(that.userIdentity)) {
						return false;
					}
				}

				thisPresent = this.isSetUserException();
				thatPresent = that.isSetUserException();
				if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
					if (thisPresent && thatPresent) {
						if (!this.userException.equals(that.userException)) {
							return false;
						}
					}

					thisPresent = this.isSetNotFoundException();
					thatPresent = that.isSetNotFoundException();
					if (!thisPresent && !thatPresent || thisPresent && thatPresent) {
						if (thisPresent && thatPresent) {
							if (!this.notFoundException.equals(that.notFoundException)) {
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
		}
	}

	public EdamNotFoundException getNotFoundException() {
		return this.notFoundException;
	}

	public AppFeedbackInfo getUserException() {
		return this.userException;
	}

	public UserIdentity getUserIdentity() {
		return this.userIdentity;
	}

	/**
	 * A constant keeps equal instances hashing alike, whichever fields are set.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	public boolean isSetNotFoundException() {
		boolean isSet;
		if (this.notFoundException != null) {
			isSet = true;
		} else {
			isSet = false;
		}

		return isSet;
	}

	public boolean isSetUserException() {
		boolean isSet;
		if (this.userException != null) {
			isSet = true;
		} else {
			isSet = false;
		}

		return isSet;
	}

	public boolean isSetUserIdentity() {
		boolean isSet;
		if (this.userIdentity != null) {
			isSet = true;
		} else {
			isSet = false;
		}

		return isSet;
	}

	/**
	 * Field 1 must arrive as a struct to become userIdentity, field 2 to become userException and
	 * field 3 to become notFoundException. Any other id, or a known id with another type, is
	 * skipped. A field missing from the stream keeps its previous value.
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
						TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
					} else if (field.type == TType.STRUCT) {
						this.notFoundException = new EdamNotFoundException();
						this.notFoundException.read(protocol);
					} else {
						TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
					}
				} else if (field.type == TType.STRUCT) {
					this.userException = new AppFeedbackInfo();
					this.userException.read(protocol);
				} else {
					TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
				}
			} else if (field.type == TType.STRUCT) {
				this.userIdentity = new UserIdentity();
				this.userIdentity.read(protocol);
			} else {
				TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
			}
		}
	}

	public void setNotFoundException(EdamNotFoundException notFoundException) {
		this.notFoundException = notFoundException;
	}

	/**
	 * Only false has an effect, clearing the field. Passing true leaves it as it is, because
	 * presence comes from a non-null value that must be supplied through the setter.
	 */
	public void setNotFoundExceptionIsSet(boolean value) {
		if (!value) {
			this.notFoundException = null;
		}

	}

	public void setUserException(AppFeedbackInfo userException) {
		this.userException = userException;
	}

	public void setUserExceptionIsSet(boolean value) {
		if (!value) {
			this.userException = null;
		}

	}

	public void setUserIdentity(UserIdentity userIdentity) {
		this.userIdentity = userIdentity;
	}

	public void setUserIdentityIsSet(boolean value) {
		if (!value) {
			this.userIdentity = null;
		}

	}

	/**
	 * Fields go out in id order 1, 2, 3, each only when non-null, with no struct header before
	 * them. The final stop byte needs the protocol to be a TBinaryProtocol.
	 */
	public void write(TProtocol protocol) throws TException {
		if (this.isSetUserIdentity()) {
			protocol.writeFieldBegin(USER_IDENTITY_FIELD_DESC);
			this.userIdentity.write(protocol);
		}

		if (this.isSetUserException()) {
			protocol.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
			this.userException.write(protocol);
		}

		if (this.isSetNotFoundException()) {
			protocol.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
			this.notFoundException.write(protocol);
		}

		((TBinaryProtocol) protocol).writeByte(TType.STOP);
	}
}
