/*
 * Holds one super account record for a user as a Thrift struct with nineteen numbered fields, and
 * reads and writes it through a Thrift protocol. Whether a String or enum field is set depends on
 * whether it is null. Whether a primitive field is set is tracked in a shared flag array, because
 * a primitive always holds some value. The setters, read and the copy constructor update those
 * flags; equals and write consult them to decide which fields count. Three fields (id, provider
 * and userId) are required: validate runs at the end of read and at the start of write, and throws
 * if any of them is unset.
 */
package com.evernote.account;

import java.io.Serializable;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * The struct for presenting a super account associated to a particular user.
 */
public class SuperAccount implements Serializable {

  /**
   * Struct descriptor passed to writeStructBegin; the struct name is the only information it
   * carries.
   */
  private static final TStruct STRUCT_DESC = new TStruct("SuperAccount");
  /**
   * Each descriptor pairs a field name with its wire type byte and field id. The id must match the
   * case label in read, and the type byte must match the TType that read checks for that id, or
   * values written here would be skipped when read back.
   */
  private static final TField ID_FIELD_DESC = new TField("id", (byte)11, (short)1);
  private static final TField PROVIDER_FIELD_DESC = new TField("provider", (byte)8, (short)2);
  private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte)8, (short)3);
  private static final TField CREATED_FIELD_DESC = new TField("created", (byte)10, (short)4);
  private static final TField UPDATED_FIELD_DESC = new TField("updated", (byte)10, (short)5);
  private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", (byte)10, (short)6);
  private static final TField UPLOAD_LIMIT_END_FIELD_DESC = new TField("uploadLimitEnd", (byte)10, (short)7);
  private static final TField UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC = new TField("uploadLimitNextMonth", (byte)10, (short)8);
  private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", (byte)10, (short)9);
  private static final TField STATUS_FIELD_DESC = new TField("status", (byte)8, (short)10);
  private static final TField SERVICE_START_FIELD_DESC = new TField("serviceStart", (byte)10, (short)11);
  private static final TField NEXT_PAYMENT_DUE_FIELD_DESC = new TField("nextPaymentDue", (byte)10, (short)12);
  private static final TField CURRENCY_FIELD_DESC = new TField("currency", (byte)11, (short)13);
  private static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", (byte)10, (short)14);
  private static final TField NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC = new TField("npdTimeDiffInMillis", (byte)10, (short)15);
  private static final TField COMMERCE_SERVICE_FIELD_DESC = new TField("commerceService", (byte)11, (short)16);
  private static final TField UNIT_PRICE_FIELD_DESC = new TField("unitPrice", (byte)8, (short)17);
  private static final TField CHARGED_PRICE_FIELD_DESC = new TField("chargedPrice", (byte)8, (short)18);
  private static final TField ORDER_NUMBER_FIELD_DESC = new TField("orderNumber", (byte)11, (short)19);

  /**
   * The identifier for SuperAccount object.
   */
  private String id;
  /**
   * Sent on the wire as the enum's integer value; counts as set exactly when it is non-null.
   */
  private Provider provider;
  /**
   * Presence is tracked by flag index 0, so a userId of 0 can still count as set.
   */
  private int userId;
  /**
   * The timestamp when the account was created.
   */
  private long created;
  /**
   * The timestamp when the account was last updated.
   */
  private long updated;
  /**
   * These four upload values use flag indexes 3 through 6, in declaration order.
   */
  private long uploadLimit;
  private long uploadLimitEnd;
  private long uploadLimitNextMonth;
  private long uploaded;
  /**
   * The account status.
   */
  private Status status;
  /**
   * The date the service started.
   */
  private long serviceStart;
  /**
   * Service next payment due.
   */
  private long nextPaymentDue;
  /**
   * The currency identifier for the pricing.
   */
  private String currency;
  /**
   * The max note size
   */
  private long noteSizeMax;
  /**
   * The next payment due time difference in milliseconds.
   */
  private long npdTimeDiffInMillis;
  /**
   * Null means unset, which drops the field from write and lets it be absent on both sides in
   * equals.
   */
  private String commerceService;
  /**
   * The cost of this service.
   */
  private int unitPrice;
  /**
   * The charged price of this service.
   */
  private int chargedPrice;
  /**
   * Null means unset; a non-null value is written as field id 19.
   */
  private String orderNumber;

  /**
   * One flag per primitive field, 13 in all: userId at 0, then created, updated, uploadLimit,
   * uploadLimitEnd, uploadLimitNextMonth, uploaded, serviceStart, nextPaymentDue, noteSizeMax,
   * npdTimeDiffInMillis, unitPrice and chargedPrice at 1 through 12. The flags start false, so a
   * fresh instance has no primitive field set.
   */
  private boolean[] __isset_vector = new boolean[13];

  /**
   * Leaves every field unset, so validate and write throw until id, provider and userId have been
   * given values.
   */
  public SuperAccount() {
  }

  /**
   * Fills in the three fields that validate requires. If id and provider are non-null, the result
   * can be written straight away.
   */
  public SuperAccount( 
      String id,
      Provider provider,
      int userId) {
    // Runs the field initializers, including creation of the flag array, before the fields are
    // assigned.
    this();
    this.id = id;
    this.provider = provider;
    this.userId = userId;
    // The userId flag must be raised by hand, because a direct field assignment does not touch the
    // flag array.
    setUserIdIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SuperAccount(SuperAccount other) {
    // Copies every presence flag in one step, so each primitive copied below keeps its set or
    // unset state from the source.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // The reference itself is shared with the source object, and a null id simply stays null.
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetProvider()) {
      this.provider = other.provider;
    }
    // Primitives are copied whether set or not; their flags, already copied above, decide whether
    // the values count.
    this.userId = other.userId;
    this.created = other.created;
    this.updated = other.updated;
    this.uploadLimit = other.uploadLimit;
    this.uploadLimitEnd = other.uploadLimitEnd;
    this.uploadLimitNextMonth = other.uploadLimitNextMonth;
    this.uploaded = other.uploaded;
    if (other.isSetStatus()) {
      this.status = other.status;
    }
    this.serviceStart = other.serviceStart;
    this.nextPaymentDue = other.nextPaymentDue;
    if (other.isSetCurrency()) {
      this.currency = other.currency;
    }
    this.noteSizeMax = other.noteSizeMax;
    this.npdTimeDiffInMillis = other.npdTimeDiffInMillis;
    if (other.isSetCommerceService()) {
      this.commerceService = other.commerceService;
    }
    this.unitPrice = other.unitPrice;
    this.chargedPrice = other.chargedPrice;
    if (other.isSetOrderNumber()) {
      this.orderNumber = other.orderNumber;
    }
  }

  /**
   * The identifier for SuperAccount object.
   */
  public String getId() {
    return this.id;
  }

  /**
   * Passing null makes the field unset, which causes validate to throw on the next read or write.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns true if field id is set (has been assigned a value) and false otherwise
   */
  public boolean isSetId() {
    return this.id != null;
  }

  /**
   * Passing true does nothing, because a reference field becomes set only once it is given a
   * non-null value.
   */
  public void setIdIsSet(boolean value) {
    if (!value) {
      this.id = null;
    }
  }

  public Provider getProvider() {
    return this.provider;
  }

  public void setProvider(Provider provider) {
    this.provider = provider;
  }

  /**
   * Returns true if field provider is set (has been assigned a value) and false otherwise
   */
  public boolean isSetProvider() {
    return this.provider != null;
  }

  public void setProviderIsSet(boolean value) {
    if (!value) {
      this.provider = null;
    }
  }

  public int getUserId() {
    return this.userId;
  }

  /**
   * Assigns the value and raises flag 0 together, so a later write includes it and validate
   * accepts it.
   */
  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  /**
   * Returns true if field userId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUserId() {
    // Reads the flag rather than the value. For example, an instance built with the no-arg
    // constructor has userId 0 and this returns false.
    return __isset_vector[0];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  /**
   * The timestamp when the account was created.
   */
  public long getCreated() {
    return this.created;
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  /**
   * Returns true if field created is set (has been assigned a value) and false otherwise
   */
  public boolean isSetCreated() {
    return __isset_vector[1];
  }

  /**
   * Clearing the flag leaves the stored value in place. After setCreated(5) and
   * setCreatedIsSet(false), getCreated still returns 5, but write omits the field and equals
   * ignores it.
   */
  public void setCreatedIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  /**
   * The timestamp when the account was last updated.
   */
  public long getUpdated() {
    return this.updated;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  /**
   * Returns true if field updated is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUpdated() {
    return __isset_vector[2];
  }

  public void setUpdatedIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  /**
   * Returns the stored value whether or not it is set. Callers that need to tell 0 apart from
   * unset should check isSetUploadLimit first.
   */
  public long getUploadLimit() {
    return this.uploadLimit;
  }

  public void setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    setUploadLimitIsSet(true);
  }

  /**
   * Returns true if field uploadLimit is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUploadLimit() {
    return __isset_vector[3];
  }

  public void setUploadLimitIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public long getUploadLimitEnd() {
    return this.uploadLimitEnd;
  }

  public void setUploadLimitEnd(long uploadLimitEnd) {
    this.uploadLimitEnd = uploadLimitEnd;
    setUploadLimitEndIsSet(true);
  }

  /**
   * Returns true if field uploadLimitEnd is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUploadLimitEnd() {
    return __isset_vector[4];
  }

  public void setUploadLimitEndIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public long getUploadLimitNextMonth() {
    return this.uploadLimitNextMonth;
  }

  public void setUploadLimitNextMonth(long uploadLimitNextMonth) {
    this.uploadLimitNextMonth = uploadLimitNextMonth;
    setUploadLimitNextMonthIsSet(true);
  }

  /**
   * Returns true if field uploadLimitNextMonth is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUploadLimitNextMonth() {
    return __isset_vector[5];
  }

  public void setUploadLimitNextMonthIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public long getUploaded() {
    return this.uploaded;
  }

  public void setUploaded(long uploaded) {
    this.uploaded = uploaded;
    setUploadedIsSet(true);
  }

  /**
   * Returns true if field uploaded is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUploaded() {
    return __isset_vector[6];
  }

  public void setUploadedIsSet(boolean value) {
    __isset_vector[6] = value;
  }

  /**
   * The account status.
   */
  public Status getStatus() {
    return this.status;
  }

  /**
   * Null clears the field; there is no separate flag to update.
   */
  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * Returns true if field status is set (has been assigned a value) and false otherwise
   */
  public boolean isSetStatus() {
    return this.status != null;
  }

  /**
   * Only false has an effect, and it nulls the status.
   */
  public void setStatusIsSet(boolean value) {
    if (!value) {
      this.status = null;
    }
  }

  /**
   * The date the service started.
   */
  public long getServiceStart() {
    return this.serviceStart;
  }

  public void setServiceStart(long serviceStart) {
    this.serviceStart = serviceStart;
    setServiceStartIsSet(true);
  }

  /**
   * Returns true if field serviceStart is set (has been assigned a value) and false otherwise
   */
  public boolean isSetServiceStart() {
    return __isset_vector[7];
  }

  public void setServiceStartIsSet(boolean value) {
    __isset_vector[7] = value;
  }

  /**
   * Service next payment due.
   */
  public long getNextPaymentDue() {
    return this.nextPaymentDue;
  }

  public void setNextPaymentDue(long nextPaymentDue) {
    this.nextPaymentDue = nextPaymentDue;
    setNextPaymentDueIsSet(true);
  }

  /**
   * Returns true if field nextPaymentDue is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNextPaymentDue() {
    return __isset_vector[8];
  }

  public void setNextPaymentDueIsSet(boolean value) {
    __isset_vector[8] = value;
  }

  /**
   * The currency identifier for the pricing.
   */
  public String getCurrency() {
    return this.currency;
  }

  /**
   * Null unsets the currency; it is written as a string field when non-null.
   */
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Returns true if field currency is set (has been assigned a value) and false otherwise
   */
  public boolean isSetCurrency() {
    return this.currency != null;
  }

  public void setCurrencyIsSet(boolean value) {
    if (!value) {
      this.currency = null;
    }
  }

  /**
   * The max note size
   */
  public long getNoteSizeMax() {
    return this.noteSizeMax;
  }

  /**
   * Raises flag 9 along with the value, so the field is included in write.
   */
  public void setNoteSizeMax(long noteSizeMax) {
    this.noteSizeMax = noteSizeMax;
    setNoteSizeMaxIsSet(true);
  }

  /**
   * Returns true if field noteSizeMax is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNoteSizeMax() {
    return __isset_vector[9];
  }

  public void setNoteSizeMaxIsSet(boolean value) {
    __isset_vector[9] = value;
  }

  /**
   * The next payment due time difference in milliseconds.
   */
  public long getNpdTimeDiffInMillis() {
    return this.npdTimeDiffInMillis;
  }

  /**
   * Raises flag 10; the value is stored exactly as given, with no conversion.
   */
  public void setNpdTimeDiffInMillis(long npdTimeDiffInMillis) {
    this.npdTimeDiffInMillis = npdTimeDiffInMillis;
    setNpdTimeDiffInMillisIsSet(true);
  }

  /**
   * Returns true if field npdTimeDiffInMillis is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNpdTimeDiffInMillis() {
    return __isset_vector[10];
  }

  public void setNpdTimeDiffInMillisIsSet(boolean value) {
    __isset_vector[10] = value;
  }

  public String getCommerceService() {
    return this.commerceService;
  }

  public void setCommerceService(String commerceService) {
    this.commerceService = commerceService;
  }

  /**
   * Returns true if field commerceService is set (has been assigned a value) and false otherwise
   */
  public boolean isSetCommerceService() {
    return this.commerceService != null;
  }

  public void setCommerceServiceIsSet(boolean value) {
    if (!value) {
      this.commerceService = null;
    }
  }

  /**
   * The cost of this service.
   */
  public int getUnitPrice() {
    return this.unitPrice;
  }

  /**
   * Raises flag 11; the price is a plain int, with no unit conversion here.
   */
  public void setUnitPrice(int unitPrice) {
    this.unitPrice = unitPrice;
    setUnitPriceIsSet(true);
  }

  /**
   * Returns true if field unitPrice is set (has been assigned a value) and false otherwise
   */
  public boolean isSetUnitPrice() {
    return __isset_vector[11];
  }

  public void setUnitPriceIsSet(boolean value) {
    __isset_vector[11] = value;
  }

  /**
   * The charged price of this service.
   */
  public int getChargedPrice() {
    return this.chargedPrice;
  }

  /**
   * Raises flag 12, the last index in the flag array.
   */
  public void setChargedPrice(int chargedPrice) {
    this.chargedPrice = chargedPrice;
    setChargedPriceIsSet(true);
  }

  /**
   * Returns true if field chargedPrice is set (has been assigned a value) and false otherwise
   */
  public boolean isSetChargedPrice() {
    return __isset_vector[12];
  }

  public void setChargedPriceIsSet(boolean value) {
    __isset_vector[12] = value;
  }

  public String getOrderNumber() {
    return this.orderNumber;
  }

  /**
   * Null unsets the order number; any non-null string, including an empty one, counts as set.
   */
  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  /**
   * Returns true if field orderNumber is set (has been assigned a value) and false otherwise
   */
  public boolean isSetOrderNumber() {
    return this.orderNumber != null;
  }

  /**
   * Only false has an effect, and it nulls the field.
   */
  public void setOrderNumberIsSet(boolean value) {
    if (!value) {
      this.orderNumber = null;
    }
  }

  /**
   * Compares field by field and stops at the first difference. For each optional field, two unset
   * fields match, one set and one unset do not, and two set fields are compared by value.
   */
  @Override
  public boolean equals(Object obj) {
    // The instanceof test also rejects null, so the cast below cannot fail.
    if (!(obj instanceof SuperAccount))
      return false;

    if (this == obj)
      return true;

    SuperAccount that = (SuperAccount) obj;

    // The leading true does not change the result; each flag simply reflects this field's presence
    // on each side.
    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    // The field is examined only when at least one side has it. When both lack it, the field is
    // skipped entirely, whatever stale value they hold.
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      // Both ids are non-null here, because both presence checks passed.
      if (!this.id.equals(that.id))
        return false;
    }

    boolean this_present_provider = true && this.isSetProvider();
    boolean that_present_provider = true && that.isSetProvider();
    if (this_present_provider || that_present_provider) {
      if (!(this_present_provider && that_present_provider))
        return false;
      if (!this.provider.equals(that.provider))
        return false;
    }

    // userId is compared by value alone, without checking its flag. Two fresh instances both hold
    // 0 and match here, whether their flags agree or not.
    if (this.userId != that.userId)
      return false;

    // For example, if one side has created 7 set and the other has created 7 with its flag
    // cleared, they are unequal. If both flags are clear, they match regardless of the stored
    // values.
    boolean this_present_created = true && this.isSetCreated();
    boolean that_present_created = true && that.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created))
        return false;
      if (this.created != that.created)
        return false;
    }

    boolean this_present_updated = true && this.isSetUpdated();
    boolean that_present_updated = true && that.isSetUpdated();
    if (this_present_updated || that_present_updated) {
      if (!(this_present_updated && that_present_updated))
        return false;
      if (this.updated != that.updated)
        return false;
    }

    boolean this_present_uploadLimit = true && this.isSetUploadLimit();
    boolean that_present_uploadLimit = true && that.isSetUploadLimit();
    if (this_present_uploadLimit || that_present_uploadLimit) {
      if (!(this_present_uploadLimit && that_present_uploadLimit))
        return false;
      if (this.uploadLimit != that.uploadLimit)
        return false;
    }

    boolean this_present_uploadLimitEnd = true && this.isSetUploadLimitEnd();
    boolean that_present_uploadLimitEnd = true && that.isSetUploadLimitEnd();
    if (this_present_uploadLimitEnd || that_present_uploadLimitEnd) {
      if (!(this_present_uploadLimitEnd && that_present_uploadLimitEnd))
        return false;
      if (this.uploadLimitEnd != that.uploadLimitEnd)
        return false;
    }

    boolean this_present_uploadLimitNextMonth = true && this.isSetUploadLimitNextMonth();
    boolean that_present_uploadLimitNextMonth = true && that.isSetUploadLimitNextMonth();
    if (this_present_uploadLimitNextMonth || that_present_uploadLimitNextMonth) {
      if (!(this_present_uploadLimitNextMonth && that_present_uploadLimitNextMonth))
        return false;
      if (this.uploadLimitNextMonth != that.uploadLimitNextMonth)
        return false;
    }

    boolean this_present_uploaded = true && this.isSetUploaded();
    boolean that_present_uploaded = true && that.isSetUploaded();
    if (this_present_uploaded || that_present_uploaded) {
      if (!(this_present_uploaded && that_present_uploaded))
        return false;
      if (this.uploaded != that.uploaded)
        return false;
    }

    boolean this_present_status = true && this.isSetStatus();
    boolean that_present_status = true && that.isSetStatus();
    if (this_present_status || that_present_status) {
      if (!(this_present_status && that_present_status))
        return false;
      // Compares enum constants; both are non-null once both presence checks have passed.
      if (!this.status.equals(that.status))
        return false;
    }

    boolean this_present_serviceStart = true && this.isSetServiceStart();
    boolean that_present_serviceStart = true && that.isSetServiceStart();
    if (this_present_serviceStart || that_present_serviceStart) {
      if (!(this_present_serviceStart && that_present_serviceStart))
        return false;
      if (this.serviceStart != that.serviceStart)
        return false;
    }

    boolean this_present_nextPaymentDue = true && this.isSetNextPaymentDue();
    boolean that_present_nextPaymentDue = true && that.isSetNextPaymentDue();
    if (this_present_nextPaymentDue || that_present_nextPaymentDue) {
      if (!(this_present_nextPaymentDue && that_present_nextPaymentDue))
        return false;
      if (this.nextPaymentDue != that.nextPaymentDue)
        return false;
    }

    boolean this_present_currency = true && this.isSetCurrency();
    boolean that_present_currency = true && that.isSetCurrency();
    if (this_present_currency || that_present_currency) {
      if (!(this_present_currency && that_present_currency))
        return false;
      if (!this.currency.equals(that.currency))
        return false;
    }

    boolean this_present_noteSizeMax = true && this.isSetNoteSizeMax();
    boolean that_present_noteSizeMax = true && that.isSetNoteSizeMax();
    if (this_present_noteSizeMax || that_present_noteSizeMax) {
      if (!(this_present_noteSizeMax && that_present_noteSizeMax))
        return false;
      if (this.noteSizeMax != that.noteSizeMax)
        return false;
    }

    boolean this_present_npdTimeDiffInMillis = true && this.isSetNpdTimeDiffInMillis();
    boolean that_present_npdTimeDiffInMillis = true && that.isSetNpdTimeDiffInMillis();
    if (this_present_npdTimeDiffInMillis || that_present_npdTimeDiffInMillis) {
      if (!(this_present_npdTimeDiffInMillis && that_present_npdTimeDiffInMillis))
        return false;
      if (this.npdTimeDiffInMillis != that.npdTimeDiffInMillis)
        return false;
    }

    boolean this_present_commerceService = true && this.isSetCommerceService();
    boolean that_present_commerceService = true && that.isSetCommerceService();
    if (this_present_commerceService || that_present_commerceService) {
      if (!(this_present_commerceService && that_present_commerceService))
        return false;
      if (!this.commerceService.equals(that.commerceService))
        return false;
    }

    boolean this_present_unitPrice = true && this.isSetUnitPrice();
    boolean that_present_unitPrice = true && that.isSetUnitPrice();
    if (this_present_unitPrice || that_present_unitPrice) {
      if (!(this_present_unitPrice && that_present_unitPrice))
        return false;
      if (this.unitPrice != that.unitPrice)
        return false;
    }

    boolean this_present_chargedPrice = true && this.isSetChargedPrice();
    boolean that_present_chargedPrice = true && that.isSetChargedPrice();
    if (this_present_chargedPrice || that_present_chargedPrice) {
      if (!(this_present_chargedPrice && that_present_chargedPrice))
        return false;
      if (this.chargedPrice != that.chargedPrice)
        return false;
    }

    boolean this_present_orderNumber = true && this.isSetOrderNumber();
    boolean that_present_orderNumber = true && that.isSetOrderNumber();
    if (this_present_orderNumber || that_present_orderNumber) {
      if (!(this_present_orderNumber && that_present_orderNumber))
        return false;
      if (!this.orderNumber.equals(that.orderNumber))
        return false;
    }

    // Reached only when every field has matched under the presence rules.
    return true;
  }

  /**
   * Every instance returns the same hash, which keeps it consistent with equals. The cost is that
   * all instances land in one bucket of a hash-based collection.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Performs <tt>read()</tt> on <i>iprot</i>
   */
  public void read(TProtocol iprot) throws TException {
    // Fills this object from the protocol, one field header at a time. Fields that are missing
    // from the stream keep their current values and flags, because nothing is reset first.
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      // Each iteration reads a field header, which gives its wire type and numeric id.
      __field = iprot.readFieldBegin();
      // A STOP header marks the end of the struct's fields.
      if (__field.type == TType.STOP) { 
        break;
      }
      // Dispatch is by field id, not by name, so the ids here must agree with the field
      // descriptors above.
      switch (__field.id)
      {
        case 1: // id
          if (__field.type == TType.STRING) {
            this.id = iprot.readString();
          } else { 
            // A field whose id is known but whose wire type is unexpected is skipped, and the
            // current value is kept. The maximum depth argument allows nested data of any depth to
            // be skipped.
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // provider
          if (__field.type == TType.I32) {
            // The wire integer is mapped to a Provider through findByValue. If that returns null,
            // provider stays unset and the validate call at the end throws.
            this.provider = Provider.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // userId
          if (__field.type == TType.I32) {
            this.userId = iprot.readI32();
            // Setting the flag here is what lets validate see userId as present after decoding.
            setUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // created
          if (__field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // updated
          if (__field.type == TType.I64) {
            this.updated = iprot.readI64();
            setUpdatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // uploadLimit
          if (__field.type == TType.I64) {
            this.uploadLimit = iprot.readI64();
            setUploadLimitIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // uploadLimitEnd
          if (__field.type == TType.I64) {
            this.uploadLimitEnd = iprot.readI64();
            setUploadLimitEndIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // uploadLimitNextMonth
          if (__field.type == TType.I64) {
            this.uploadLimitNextMonth = iprot.readI64();
            setUploadLimitNextMonthIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // uploaded
          if (__field.type == TType.I64) {
            this.uploaded = iprot.readI64();
            setUploadedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // status
          if (__field.type == TType.I32) {
            // Maps the integer through findByValue, and a null result leaves status unset. Status
            // is optional, so validate does not reject it.
            this.status = Status.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // serviceStart
          if (__field.type == TType.I64) {
            this.serviceStart = iprot.readI64();
            setServiceStartIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // nextPaymentDue
          if (__field.type == TType.I64) {
            this.nextPaymentDue = iprot.readI64();
            setNextPaymentDueIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // currency
          if (__field.type == TType.STRING) {
            this.currency = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 14: // noteSizeMax
          if (__field.type == TType.I64) {
            this.noteSizeMax = iprot.readI64();
            setNoteSizeMaxIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 15: // npdTimeDiffInMillis
          if (__field.type == TType.I64) {
            this.npdTimeDiffInMillis = iprot.readI64();
            setNpdTimeDiffInMillisIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 16: // commerceService
          if (__field.type == TType.STRING) {
            this.commerceService = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 17: // unitPrice
          if (__field.type == TType.I32) {
            this.unitPrice = iprot.readI32();
            setUnitPriceIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 18: // chargedPrice
          if (__field.type == TType.I32) {
            this.chargedPrice = iprot.readI32();
            setChargedPriceIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        case 19: // orderNumber
          if (__field.type == TType.STRING) {
            this.orderNumber = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
          }
          break;
        // Field ids that this struct does not define are skipped, so newer senders that add fields
        // can still be read.
        default:
          TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
      }
      // Closes each field header whether its value was read or skipped, keeping the protocol
      // aligned for the next header.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs only after the whole struct has been consumed, so a missing required field raises an
    // exception without leaving unread bytes behind. Values decoded so far remain in the object.
    validate();
  }

  /**
   * Performs <tt>write()</tt> on <i>oprot</i>
   */
  public void write(TProtocol oprot) throws TException {
    // Checked before any output is produced, so an invalid object writes nothing at all rather
    // than a partial struct.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // After validate succeeds, id and provider are non-null, so these two fields are always
    // written.
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (this.provider != null) {
      oprot.writeFieldBegin(PROVIDER_FIELD_DESC);
      oprot.writeI32(this.provider.getValue());
      oprot.writeFieldEnd();
    }
    // userId needs no check: validate has already required its flag, and the field is written
    // unconditionally.
    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
    oprot.writeI32(this.userId);
    oprot.writeFieldEnd();
    // Each optional field is written only when set, in ascending field-id order, so unset
    // primitives never reach the wire.
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(UPDATED_FIELD_DESC);
      oprot.writeI64(this.updated);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimit()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
      oprot.writeI64(this.uploadLimit);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimitEnd()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_END_FIELD_DESC);
      oprot.writeI64(this.uploadLimitEnd);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimitNextMonth()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC);
      oprot.writeI64(this.uploadLimitNextMonth);
      oprot.writeFieldEnd();
    }
    if (isSetUploaded()) {
      oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
      oprot.writeI64(this.uploaded);
      oprot.writeFieldEnd();
    }
    if (isSetStatus()) {
      oprot.writeFieldBegin(STATUS_FIELD_DESC);
      // Sends the enum's integer value, which read turns back into a Status through findByValue.
      oprot.writeI32(this.status.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetServiceStart()) {
      oprot.writeFieldBegin(SERVICE_START_FIELD_DESC);
      oprot.writeI64(this.serviceStart);
      oprot.writeFieldEnd();
    }
    if (isSetNextPaymentDue()) {
      oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
      oprot.writeI64(this.nextPaymentDue);
      oprot.writeFieldEnd();
    }
    if (isSetCurrency()) {
      oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
      oprot.writeString(this.currency);
      oprot.writeFieldEnd();
    }
    if (isSetNoteSizeMax()) {
      oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
      oprot.writeI64(this.noteSizeMax);
      oprot.writeFieldEnd();
    }
    if (isSetNpdTimeDiffInMillis()) {
      oprot.writeFieldBegin(NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC);
      oprot.writeI64(this.npdTimeDiffInMillis);
      oprot.writeFieldEnd();
    }
    if (isSetCommerceService()) {
      oprot.writeFieldBegin(COMMERCE_SERVICE_FIELD_DESC);
      oprot.writeString(this.commerceService);
      oprot.writeFieldEnd();
    }
    if (isSetUnitPrice()) {
      oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
      oprot.writeI32(this.unitPrice);
      oprot.writeFieldEnd();
    }
    if (isSetChargedPrice()) {
      oprot.writeFieldBegin(CHARGED_PRICE_FIELD_DESC);
      oprot.writeI32(this.chargedPrice);
      oprot.writeFieldEnd();
    }
    if (isSetOrderNumber()) {
      oprot.writeFieldBegin(ORDER_NUMBER_FIELD_DESC);
      oprot.writeString(this.orderNumber);
      oprot.writeFieldEnd();
    }
    // field stop marker ends the struct
    oprot.writeFieldStop();
    // Closes the struct that writeStructBegin opened, after the stop marker.
    oprot.writeStructEnd();
  }

  /**
   * Checks that the required fields are set.
   */
  public void validate() throws TException {
    // Checks run in a fixed order (id, provider, then userId), so only the first missing field is
    // named in the exception.
    if (!isSetId()) {
      throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
    }

    if (!isSetProvider()) {
      throw new TProtocolException("Required field 'provider' is unset! Struct:" + toString());
    }

    // Depends on flag 0, which only the three-arg constructor, setUserId, setUserIdIsSet(true),
    // read or the copy constructor raise.
    if (!isSetUserId()) {
      throw new TProtocolException("Required field 'userId' is unset! Struct:" + toString());
    }

  }

}
