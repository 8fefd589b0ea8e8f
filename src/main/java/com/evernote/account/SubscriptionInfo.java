/*
 * Holds one account's subscription state as a Thrift struct of nineteen numbered fields, and moves
 * it to and from a Thrift protocol. Presence is tracked in two ways: the fourteen primitive fields
 * each own a slot in a boolean flag array, while the five reference fields (the service-level set,
 * the three strings and the notice type) count as present whenever they are non-null. read fills
 * fields from the wire and then calls validate, and write calls validate before emitting anything,
 * so six required fields must be present in both directions. equals, the copy constructor and
 * write all consult the same presence checks, so changing how a field records presence affects all
 * three.
 */
package com.evernote.account;

import app.text.TextHelpers;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SubscriptionInfo implements Serializable {
    /**
     * Struct descriptor naming the type; the write path below starts directly with field headers
     * and does not emit it.
     */
    private static final TStruct SUBSCRIPTION_INFO_DESC = new TStruct("SubscriptionInfo");
    /**
     * Each descriptor pairs a field name with a Thrift type code and a field id. The codes follow
     * Thrift's TType values (2 bool, 8 i32, 10 i64, 11 string, 14 set), and the ids must match the
     * case labels in read, or a written field would be skipped when read back.
     */
    private static final TField CURRENT_TIME_DESC = new TField("currentTime", (byte) 10, (short) 1);
    private static final TField CURRENTLY_SUBSCRIBED_DESC = new TField("currentlySubscribed", (byte) 2, (short) 2);
    private static final TField SUBSCRIPTION_RECURRING_DESC = new TField("subscriptionRecurring", (byte) 2, (short) 3);
    private static final TField SUBSCRIPTION_EXPIRATION_DATE_DESC = new TField("subscriptionExpirationDate", (byte)
            10, (short) 4);
    private static final TField SUBSCRIPTION_PENDING_DESC = new TField("subscriptionPending", (byte) 2, (short) 5);
    private static final TField SUBSCRIPTION_CANCELLATION_PENDING_DESC = new TField("subscriptionCancellationPending",
                              (byte) 2, (short) 6);
    private static final TField SERVICE_LEVELS_DESC = new TField("serviceLevelsEligibleForPurchase", (byte) 14, (short)
            7);
    private static final TField CURRENT_SKU_DESC = new TField("currentSku", (byte) 11, (short) 8);
    private static final TField VALID_UNTIL_DESC = new TField("validUntil", (byte) 10, (short) 9);
    private static final TField ITUNES_RECEIPT_REQUESTED_DESC = new TField("itunesReceiptRequested", (byte) 2, (short)
            10);
    private static final TField AUTO_INCENTIVE_DESC = new TField("autoIncentive", (byte) 2, (short) 11);
    private static final TField INCENTIVE_NAME_DESC = new TField("incentiveName", (byte) 11, (short) 12);
    private static final TField PREMIUM_STATUS_DESC = new TField("premiumStatus", (byte) 11, (short) 13);
    private static final TField IS_FREE_TRIAL_DESC = new TField("isFreeTrial", (byte) 2, (short) 14);
    private static final TField HAS_ITUNES_DISCOUNT_DESC = new TField("hasItunesDiscount", (byte) 2, (short) 15);
    private static final TField HAS_ITUNES_FREE_TRIAL_DESC = new TField("hasItunesFreeTrial", (byte) 2, (short) 16);
    private static final TField HAS_ET_FREE_TRIAL_DESC = new TField("hasETFreeTrial", (byte) 2, (short) 17);
    private static final TField NOTICE_TYPE_DESC = new TField("noticeType", (byte) 8, (short) 18);
    private static final TField NOTICE_EXPIRATION_DATE_DESC = new TField("noticeExpirationDate", (byte) 10, (short)
            19);
    /**
     * One presence flag per primitive field, by slot: 0 currentTime, 1 currentlySubscribed, 2
     * subscriptionRecurring, 3 subscriptionExpirationDate, 4 subscriptionPending, 5
     * subscriptionCancellationPending, 6 validUntil, 7 itunesReceiptRequested, 8 autoIncentive, 9
     * isFreeTrial, 10 hasItunesDiscount, 11 hasItunesFreeTrial, 12 hasETFreeTrial, 13
     * noticeExpirationDate. A primitive cannot be null, so without these flags a default 0 or
     * false could not be told apart from an unset field.
     */
    private boolean[] __isset_vector = new boolean[14];
    private long currentTime;
    private boolean currentlySubscribed;
    private boolean subscriptionRecurring;
    private boolean subscriptionPending;
    private boolean subscriptionCancellationPending;
    /**
     * Null means absent; validate treats this set as required, so it must be non-null before
     * write.
     */
    private Set<ServiceLevel> serviceLevelsEligibleForPurchase;
    private long subscriptionExpirationDate;
    private String currentSku;
    private long validUntil;
    private boolean itunesReceiptRequested;
    private boolean autoIncentive;
    private String incentiveName;
    private String premiumStatus;
    private boolean isFreeTrial;
    private boolean hasItunesDiscount;
    private boolean hasItunesFreeTrial;
    private boolean hasETFreeTrial;
    private NoticeType noticeType;
    private long noticeExpirationDate;

    public SubscriptionInfo() {
    }

    /**
     * Creates the set on first use, so calling this on a fresh object also makes the field
     * present. Adding a level already in the set leaves it unchanged.
     */
    public void addToServiceLevelsEligibleForPurchase(ServiceLevel level) {
        if (this.serviceLevelsEligibleForPurchase == null) {
            this.serviceLevelsEligibleForPurchase = new HashSet<>();
        }

        this.serviceLevelsEligibleForPurchase.add(level);
    }

    /**
     * Two objects are equal when the five leading primitive fields match by value and every other
     * field is either absent on both sides or present on both with equal values. For example, two
     * objects that differ only in validUntil are still unequal if one has it set to 0 and the
     * other has it unset.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so a null argument returns false before any field is read.
        if (!(other instanceof SubscriptionInfo)) {
            return false;
        }

        if (this == other) {
            return true;
        }

        SubscriptionInfo that = (SubscriptionInfo) other;
        // These five fields are compared by value alone, without checking their presence flags, so
        // an unset field equals a set one that holds the same default.
        if (this.currentTime != that.currentTime) {
            return false;
        }

        if (this.currentlySubscribed != that.currentlySubscribed) {
            return false;
        }

        if (this.subscriptionRecurring != that.subscriptionRecurring) {
            return false;
        }

        // From here on each optional field follows one pattern: skip it when absent on both sides,
        // fail when present on only one side, and otherwise compare the values.
        boolean thisPresent = this.isSetSubscriptionExpirationDate();
        boolean thatPresent = that.isSetSubscriptionExpirationDate();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.subscriptionExpirationDate != that.subscriptionExpirationDate) {
                return false;
            }
        }

        if (this.subscriptionPending != that.subscriptionPending) {
            return false;
        }

        if (this.subscriptionCancellationPending != that.subscriptionCancellationPending) {
            return false;
        }

        // Presence of the set is non-null, so an empty set and a missing set compare unequal.
        thisPresent = this.isSetServiceLevelsEligibleForPurchase();
        thatPresent = that.isSetServiceLevelsEligibleForPurchase();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            // Set equality ignores iteration order, so two sets holding the same levels added in
            // different orders are equal.
            if (!this.serviceLevelsEligibleForPurchase.equals(that.serviceLevelsEligibleForPurchase)) {
                return false;
            }
        }

        thisPresent = this.isSetCurrentSku();
        thatPresent = that.isSetCurrentSku();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            // Reached only when both sides are non-null, so the equals call cannot be on null.
            if (!this.currentSku.equals(that.currentSku)) {
                return false;
            }
        }

        thisPresent = this.isSetValidUntil();
        thatPresent = that.isSetValidUntil();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.validUntil != that.validUntil) {
                return false;
            }
        }

        thisPresent = this.isSetItunesReceiptRequested();
        thatPresent = that.isSetItunesReceiptRequested();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.itunesReceiptRequested != that.itunesReceiptRequested) {
                return false;
            }
        }

        thisPresent = this.isSetAutoIncentive();
        thatPresent = that.isSetAutoIncentive();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.autoIncentive != that.autoIncentive) {
                return false;
            }
        }

        thisPresent = this.isSetIncentiveName();
        thatPresent = that.isSetIncentiveName();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (!this.incentiveName.equals(that.incentiveName)) {
                return false;
            }
        }

        thisPresent = this.isSetPremiumStatus();
        thatPresent = that.isSetPremiumStatus();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (!this.premiumStatus.equals(that.premiumStatus)) {
                return false;
            }
        }

        thisPresent = this.isSetIsFreeTrial();
        thatPresent = that.isSetIsFreeTrial();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.isFreeTrial != that.isFreeTrial) {
                return false;
            }
        }

        thisPresent = this.isSetHasItunesDiscount();
        thatPresent = that.isSetHasItunesDiscount();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.hasItunesDiscount != that.hasItunesDiscount) {
                return false;
            }
        }

        thisPresent = this.isSetHasItunesFreeTrial();
        thatPresent = that.isSetHasItunesFreeTrial();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.hasItunesFreeTrial != that.hasItunesFreeTrial) {
                return false;
            }
        }

        thisPresent = this.isSetHasETFreeTrial();
        thatPresent = that.isSetHasETFreeTrial();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.hasETFreeTrial != that.hasETFreeTrial) {
                return false;
            }
        }

        thisPresent = this.isSetNoticeType();
        thatPresent = that.isSetNoticeType();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            // Enum constants are singletons, so this equals comes down to identity.
            if (!this.noticeType.equals(that.noticeType)) {
                return false;
            }
        }

        thisPresent = this.isSetNoticeExpirationDate();
        thatPresent = that.isSetNoticeExpirationDate();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }

            if (this.noticeExpirationDate != that.noticeExpirationDate) {
                return false;
            }
        }

        return true;
    }

    public String getCurrentSku() {
        return this.currentSku;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public String getIncentiveName() {
        return this.incentiveName;
    }

    public long getNoticeExpirationDate() {
        return this.noticeExpirationDate;
    }

    public NoticeType getNoticeType() {
        return this.noticeType;
    }

    public String getPremiumStatus() {
        return this.premiumStatus;
    }

    public Set<ServiceLevel> getServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase;
    }

    public long getSubscriptionExpirationDate() {
        return this.subscriptionExpirationDate;
    }

    public long getValidUntil() {
        return this.validUntil;
    }

    /**
     * Every instance yields 0, which trivially agrees with equals, since equal objects always
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isAutoIncentive() {
        return this.autoIncentive;
    }

    public boolean isCurrentlySubscribed() {
        return this.currentlySubscribed;
    }

    public boolean isHasETFreeTrial() {
        return this.hasETFreeTrial;
    }

    public boolean isHasItunesDiscount() {
        return this.hasItunesDiscount;
    }

    public boolean isHasItunesFreeTrial() {
        return this.hasItunesFreeTrial;
    }

    public boolean isIsFreeTrial() {
        return this.isFreeTrial;
    }

    public boolean isItunesReceiptRequested() {
        return this.itunesReceiptRequested;
    }

    /**
     * Reads slot 8 of the flag array; setAutoIncentive and read are the two places that raise it.
     */
    public boolean isSetAutoIncentive() {
        return this.__isset_vector[8];
    }

    /**
     * Presence is non-null, so an empty string counts as set; this field has no slot in the flag
     * array.
     */
    public boolean isSetCurrentSku() {
        boolean isSet;
        if (this.currentSku != null) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }

    /**
     * Slot 0; validate requires it, and the six-argument constructor and read are the usual ways
     * it gets raised.
     */
    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public boolean isSetCurrentlySubscribed() {
        return this.__isset_vector[1];
    }

    public boolean isSetHasETFreeTrial() {
        return this.__isset_vector[12];
    }

    public boolean isSetHasItunesDiscount() {
        return this.__isset_vector[10];
    }

    public boolean isSetHasItunesFreeTrial() {
        return this.__isset_vector[11];
    }

    public boolean isSetIncentiveName() {
        boolean isSet;
        if (this.incentiveName != null) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }

    public boolean isSetIsFreeTrial() {
        return this.__isset_vector[9];
    }

    public boolean isSetItunesReceiptRequested() {
        return this.__isset_vector[7];
    }

    public boolean isSetNoticeExpirationDate() {
        return this.__isset_vector[13];
    }

    /**
     * Non-null check; read leaves this field null if NoticeType.findByValue returns null for the
     * incoming number.
     */
    public boolean isSetNoticeType() {
        boolean isSet;
        if (this.noticeType != null) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }

    public boolean isSetPremiumStatus() {
        boolean isSet;
        if (this.premiumStatus != null) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }

    /**
     * Non-null check only, so a present but empty set passes validate.
     */
    public boolean isSetServiceLevelsEligibleForPurchase() {
        boolean isSet;
        if (this.serviceLevelsEligibleForPurchase != null) {
            isSet = true;
        } else {
            isSet = false;
        }

        return isSet;
    }

    public boolean isSetSubscriptionCancellationPending() {
        return this.__isset_vector[5];
    }

    public boolean isSetSubscriptionExpirationDate() {
        return this.__isset_vector[3];
    }

    public boolean isSetSubscriptionPending() {
        return this.__isset_vector[4];
    }

    public boolean isSetSubscriptionRecurring() {
        return this.__isset_vector[2];
    }

    public boolean isSetValidUntil() {
        return this.__isset_vector[6];
    }

    public boolean isSubscriptionCancellationPending() {
        return this.subscriptionCancellationPending;
    }

    public boolean isSubscriptionPending() {
        return this.subscriptionPending;
    }

    public boolean isSubscriptionRecurring() {
        return this.subscriptionRecurring;
    }

    /**
     * Reads field headers until the stop marker, storing each recognised field whose type code
     * matches and skipping everything else, so unknown ids and mismatched types are tolerated.
     * Fields not sent keep their current values and flags, since nothing is reset before the loop.
     * The final validate call throws TProtocolException if any of the six required fields were
     * never present, even though the other fields have already been filled.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField field = protocol.readFieldBegin();
            // a field type of 0 marks the end of the struct
            if (field.type == 0) {
                // The required-field check runs only here, after the whole struct has been
                // consumed, so a missing field is reported only once the stream is positioned past
                // this struct.
                this.validate();
                return;
            }

            // Dispatch is by field id; each case also checks the type code, so a field sent with
            // an unexpected type is skipped instead of being misread.
            switch (field.id) {
                case 1:
                    if (field.type == 10) {
                        this.currentTime = protocol.readI64();
                        // Primitive fields must raise their flag after reading, otherwise validate
                        // and write would treat the value just read as absent.
                        this.setCurrentTimeIsSet(true);
                        break;
                    }

                    // Skipping consumes the value's bytes so the next readFieldBegin lines up with
                    // the following header; the largest int is passed as the depth limit, so
                    // nested values of any depth are skipped.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == 2) {
                        this.currentlySubscribed = protocol.readBool();
                        this.setCurrentlySubscribedIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (field.type == 2) {
                        this.subscriptionRecurring = protocol.readBool();
                        this.setSubscriptionRecurringIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 4:
                    if (field.type == 10) {
                        this.subscriptionExpirationDate = protocol.readI64();
                        this.setSubscriptionExpirationDateIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 5:
                    if (field.type == 2) {
                        this.subscriptionPending = protocol.readBool();
                        this.setSubscriptionPendingIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 6:
                    if (field.type == 2) {
                        this.subscriptionCancellationPending = protocol.readBool();
                        this.setSubscriptionCancellationPendingIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 7:
                    if (field.type == 14) {
                        TSet set = protocol.readSetBegin();
                        // Capacity twice the element count keeps the set under HashSet's 0.75 load
                        // factor while filling; for 3 elements the requested capacity is 6,
                        // rounded up internally to 8, which holds 6 entries before resizing.
                        this.serviceLevelsEligibleForPurchase = new HashSet<>(set.size * 2);

                        for (int i = 0; i < set.size; ++i) {
                            // Each element arrives as an i32 and is mapped to the enum; repeated
                            // numbers collapse into one set entry, so the set can end up smaller
                            // than set.size.
                            ServiceLevel level = ServiceLevel.findByValue(protocol.readI32());
                            this.serviceLevelsEligibleForPurchase.add(level);
                        }
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 8:
                    if (field.type == 11) {
                        // String fields set no flag: assigning a non-null value is what makes them
                        // present.
                        this.currentSku = protocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 9:
                    if (field.type == 10) {
                        this.validUntil = protocol.readI64();
                        this.setValidUntilIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 10:
                    if (field.type == 2) {
                        this.itunesReceiptRequested = protocol.readBool();
                        this.setItunesReceiptRequestedIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 11:
                    if (field.type == 2) {
                        this.autoIncentive = protocol.readBool();
                        this.setAutoIncentiveIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 12:
                    if (field.type == 11) {
                        this.incentiveName = protocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 13:
                    if (field.type == 11) {
                        this.premiumStatus = protocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 14:
                    if (field.type == 2) {
                        this.isFreeTrial = protocol.readBool();
                        this.setIsFreeTrialIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 15:
                    if (field.type == 2) {
                        this.hasItunesDiscount = protocol.readBool();
                        this.setHasItunesDiscountIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 16:
                    if (field.type == 2) {
                        this.hasItunesFreeTrial = protocol.readBool();
                        this.setHasItunesFreeTrialIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 17:
                    if (field.type == 2) {
                        this.hasETFreeTrial = protocol.readBool();
                        this.setHasETFreeTrialIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 18:
                    if (field.type == 8) {
                        // The enum is looked up from its wire number; whatever findByValue returns
                        // is stored as is.
                        this.noticeType = NoticeType.findByValue(protocol.readI32());
                        break;
                    }

                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                case 19:
                    // When field 19 arrives with any other type, control falls through into
                    // default, which skips it like an unknown field.
                    if (field.type == 10) {
                        this.noticeExpirationDate = protocol.readI64();
                        this.setNoticeExpirationDateIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    /**
     * Storing the value also raises slot 8, so even setting false makes the field present and
     * written.
     */
    public void setAutoIncentive(boolean autoIncentive) {
        this.autoIncentive = autoIncentive;
        this.setAutoIncentiveIsSet(true);
    }

    public void setAutoIncentiveIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    /**
     * Passing null here marks the field absent, because presence is derived from non-null.
     */
    public void setCurrentSku(String currentSku) {
        this.currentSku = currentSku;
    }

    /**
     * Only false has an effect, clearing the string; true cannot make a null string present.
     */
    public void setCurrentSkuIsSet(boolean value) {
        if (!value) {
            this.currentSku = null;
        }

    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        this.setCurrentTimeIsSet(true);
    }

    /**
     * Clearing slot 0 makes validate, and therefore write, throw until the field is set again.
     */
    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setCurrentlySubscribed(boolean currentlySubscribed) {
        this.currentlySubscribed = currentlySubscribed;
        this.setCurrentlySubscribedIsSet(true);
    }

    public void setCurrentlySubscribedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setHasETFreeTrial(boolean hasETFreeTrial) {
        this.hasETFreeTrial = hasETFreeTrial;
        this.setHasETFreeTrialIsSet(true);
    }

    public void setHasETFreeTrialIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public void setHasItunesDiscount(boolean hasItunesDiscount) {
        this.hasItunesDiscount = hasItunesDiscount;
        this.setHasItunesDiscountIsSet(true);
    }

    public void setHasItunesDiscountIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public void setHasItunesFreeTrial(boolean hasItunesFreeTrial) {
        this.hasItunesFreeTrial = hasItunesFreeTrial;
        this.setHasItunesFreeTrialIsSet(true);
    }

    public void setHasItunesFreeTrialIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public void setIncentiveName(String incentiveName) {
        this.incentiveName = incentiveName;
    }

    /**
     * Only false has an effect, clearing the name; true changes nothing.
     */
    public void setIncentiveNameIsSet(boolean value) {
        if (!value) {
            this.incentiveName = null;
        }

    }

    public void setIsFreeTrial(boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
        this.setIsFreeTrialIsSet(true);
    }

    public void setIsFreeTrialIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public void setItunesReceiptRequested(boolean itunesReceiptRequested) {
        this.itunesReceiptRequested = itunesReceiptRequested;
        this.setItunesReceiptRequestedIsSet(true);
    }

    public void setItunesReceiptRequestedIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public void setNoticeExpirationDate(long noticeExpirationDate) {
        this.noticeExpirationDate = noticeExpirationDate;
        this.setNoticeExpirationDateIsSet(true);
    }

    public void setNoticeExpirationDateIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    public void setNoticeType(NoticeType noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * Only false has an effect; passing true leaves a null notice type absent.
     */
    public void setNoticeTypeIsSet(boolean value) {
        if (!value) {
            this.noticeType = null;
        }

    }

    public void setPremiumStatus(String premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public void setPremiumStatusIsSet(boolean value) {
        if (!value) {
            this.premiumStatus = null;
        }

    }

    /**
     * The caller's set is stored without copying, so later changes to that set show through this
     * object.
     */
    public void setServiceLevelsEligibleForPurchase(Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    /**
     * Clearing the set makes validate fail, because this field is required.
     */
    public void setServiceLevelsEligibleForPurchaseIsSet(boolean value) {
        if (!value) {
            this.serviceLevelsEligibleForPurchase = null;
        }

    }

    public void setSubscriptionCancellationPending(boolean subscriptionCancellationPending) {
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        this.setSubscriptionCancellationPendingIsSet(true);
    }

    /**
     * Slot 5 is required, so clearing it makes validate throw.
     */
    public void setSubscriptionCancellationPendingIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setSubscriptionExpirationDate(long subscriptionExpirationDate) {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
        this.setSubscriptionExpirationDateIsSet(true);
    }

    public void setSubscriptionExpirationDateIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setSubscriptionPending(boolean subscriptionPending) {
        this.subscriptionPending = subscriptionPending;
        this.setSubscriptionPendingIsSet(true);
    }

    public void setSubscriptionPendingIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setSubscriptionRecurring(boolean subscriptionRecurring) {
        this.subscriptionRecurring = subscriptionRecurring;
        this.setSubscriptionRecurringIsSet(true);
    }

    public void setSubscriptionRecurringIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
        this.setValidUntilIsSet(true);
    }

    public void setValidUntilIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    /**
     * Checks the six required fields in a fixed order and throws a TProtocolException for the
     * first one found missing, so only one field is reported even when several are absent. For
     * example, with both currentTime and the service-level set missing, the message names
     * currentTime. The message ends with the struct's toString output.
     */
    public void validate() throws TException {
        if (!this.isSetCurrentTime()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'currentTime' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        } else if (!this.isSetCurrentlySubscribed()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'currentlySubscribed' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        } else if (!this.isSetSubscriptionRecurring()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'subscriptionRecurring' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        } else if (!this.isSetSubscriptionPending()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'subscriptionPending' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        } else if (!this.isSetSubscriptionCancellationPending()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'subscriptionCancellationPending' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        } else if (!this.isSetServiceLevelsEligibleForPurchase()) {
            StringBuilder message = TextHelpers.newBuilderWith("Required field 'serviceLevelsEligibleForPurchase' is unset! Struct:");
            message.append(this.toString());
            throw new TProtocolException(message.toString());
        }
    }

    /**
     * Emits fields in ascending id order, required fields always and optional ones only when
     * present, then the stop byte. It runs validate first so that a struct missing a required
     * field is rejected before any byte is written. write only works with a TBinaryProtocol: the
     * cast below throws ClassCastException for any other protocol.
     */
    public void write(TProtocol protocol) throws TException {
        this.validate();
        protocol.writeFieldBegin(CURRENT_TIME_DESC);
        protocol.writeI64(this.currentTime);
        protocol.writeFieldBegin(CURRENTLY_SUBSCRIBED_DESC);
        // booleans are written as a single byte, 1 or 0
        TBinaryProtocol binaryProtocol = (TBinaryProtocol) protocol;
        binaryProtocol.writeByte(this.currentlySubscribed ? (byte) 1 : (byte) 0);
        protocol.writeFieldBegin(SUBSCRIPTION_RECURRING_DESC);
        binaryProtocol.writeByte(this.subscriptionRecurring ? (byte) 1 : (byte) 0);
        // Optional primitives are written only when their flag is set; a value of 0 with the flag
        // cleared is left off the wire entirely.
        if (this.isSetSubscriptionExpirationDate()) {
            protocol.writeFieldBegin(SUBSCRIPTION_EXPIRATION_DATE_DESC);
            protocol.writeI64(this.subscriptionExpirationDate);
        }

        protocol.writeFieldBegin(SUBSCRIPTION_PENDING_DESC);
        binaryProtocol.writeByte(this.subscriptionPending ? (byte) 1 : (byte) 0);
        protocol.writeFieldBegin(SUBSCRIPTION_CANCELLATION_PENDING_DESC);
        binaryProtocol.writeByte(this.subscriptionCancellationPending ? (byte) 1 : (byte) 0);
        // validate has already rejected a null set, so after it this check always passes.
        if (this.serviceLevelsEligibleForPurchase != null) {
            protocol.writeFieldBegin(SERVICE_LEVELS_DESC);
            // The count written in the set header must equal the number of elements written after
            // it, or a reader would misparse everything that follows.
            int size = this.serviceLevelsEligibleForPurchase.size();
            // set header: element type (i32) followed by the element count
            binaryProtocol.writeByte((byte) 8);
            binaryProtocol.writeI32(size);

            // Elements go out in HashSet iteration order, which is unspecified, so two equal
            // objects can serialize their sets in different byte orders.
            for (ServiceLevel level : this.serviceLevelsEligibleForPurchase) {
                protocol.writeI32(level.getValue());
            }
        }

        if (this.isSetCurrentSku()) {
            protocol.writeFieldBegin(CURRENT_SKU_DESC);
            protocol.writeString(this.currentSku);
        }

        if (this.isSetValidUntil()) {
            protocol.writeFieldBegin(VALID_UNTIL_DESC);
            protocol.writeI64(this.validUntil);
        }

        if (this.isSetItunesReceiptRequested()) {
            protocol.writeFieldBegin(ITUNES_RECEIPT_REQUESTED_DESC);
            binaryProtocol.writeByte(this.itunesReceiptRequested ? (byte) 1 : (byte) 0);
        }

        if (this.isSetAutoIncentive()) {
            protocol.writeFieldBegin(AUTO_INCENTIVE_DESC);
            binaryProtocol.writeByte(this.autoIncentive ? (byte) 1 : (byte) 0);
        }

        if (this.isSetIncentiveName()) {
            protocol.writeFieldBegin(INCENTIVE_NAME_DESC);
            protocol.writeString(this.incentiveName);
        }

        if (this.isSetPremiumStatus()) {
            protocol.writeFieldBegin(PREMIUM_STATUS_DESC);
            protocol.writeString(this.premiumStatus);
        }

        if (this.isSetIsFreeTrial()) {
            protocol.writeFieldBegin(IS_FREE_TRIAL_DESC);
            binaryProtocol.writeByte(this.isFreeTrial ? (byte) 1 : (byte) 0);
        }

        if (this.isSetHasItunesDiscount()) {
            protocol.writeFieldBegin(HAS_ITUNES_DISCOUNT_DESC);
            binaryProtocol.writeByte(this.hasItunesDiscount ? (byte) 1 : (byte) 0);
        }

        if (this.isSetHasItunesFreeTrial()) {
            protocol.writeFieldBegin(HAS_ITUNES_FREE_TRIAL_DESC);
            binaryProtocol.writeByte(this.hasItunesFreeTrial ? (byte) 1 : (byte) 0);
        }

        if (this.isSetHasETFreeTrial()) {
            protocol.writeFieldBegin(HAS_ET_FREE_TRIAL_DESC);
            binaryProtocol.writeByte(this.hasETFreeTrial ? (byte) 1 : (byte) 0);
        }

        // The notice type travels as its i32 value, which read maps back through
        // NoticeType.findByValue.
        if (this.isSetNoticeType()) {
            protocol.writeFieldBegin(NOTICE_TYPE_DESC);
            protocol.writeI32(this.noticeType.getValue());
        }

        if (this.isSetNoticeExpirationDate()) {
            protocol.writeFieldBegin(NOTICE_EXPIRATION_DATE_DESC);
            protocol.writeI64(this.noticeExpirationDate);
        }

        // end-of-struct marker
        binaryProtocol.writeByte((byte) 0);
    }

    /**
     * Sets the six required fields and raises the flags of the five primitive ones, so validate
     * passes as long as the set argument is non-null. The set is stored as given, not copied;
     * optional fields start absent.
     */
    public SubscriptionInfo(long currentTime, boolean currentlySubscribed, boolean subscriptionRecurring,
            boolean subscriptionPending, boolean subscriptionCancellationPending,
            Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        // The no-argument constructor has an empty body, so this call adds nothing beyond the
        // field initializers.
        this();
        this.currentTime = currentTime;
        this.setCurrentTimeIsSet(true);
        this.currentlySubscribed = currentlySubscribed;
        this.setCurrentlySubscribedIsSet(true);
        this.subscriptionRecurring = subscriptionRecurring;
        this.setSubscriptionRecurringIsSet(true);
        this.subscriptionPending = subscriptionPending;
        this.setSubscriptionPendingIsSet(true);
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        this.setSubscriptionCancellationPendingIsSet(true);
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    /**
     * Builds a copy whose presence flags and values match the source, so the copy compares equal
     * to it. The service-level set is rebuilt as a new HashSet, so adding to or removing from one
     * object's set does not affect the other, while the ServiceLevel elements themselves are
     * shared.
     */
    public SubscriptionInfo(SubscriptionInfo other) {
        boolean[] otherIsSet = other.__isset_vector;
        // Copying every flag first means primitive values copied below keep their exact presence
        // state, including a field that holds a value but is unset.
        System.arraycopy(otherIsSet, 0, this.__isset_vector, 0, otherIsSet.length);
        this.currentTime = other.currentTime;
        this.currentlySubscribed = other.currentlySubscribed;
        this.subscriptionRecurring = other.subscriptionRecurring;
        this.subscriptionExpirationDate = other.subscriptionExpirationDate;
        this.subscriptionPending = other.subscriptionPending;
        this.subscriptionCancellationPending = other.subscriptionCancellationPending;
        if (other.isSetServiceLevelsEligibleForPurchase()) {
            // The copied set keeps membership but not necessarily the source's iteration order.
            HashSet<ServiceLevel> levels = new HashSet<>();
            Iterator<ServiceLevel> iterator = other.serviceLevelsEligibleForPurchase.iterator();

            while (iterator.hasNext()) {
                ServiceLevel level = iterator.next();
                levels.add(level);
            }

            this.serviceLevelsEligibleForPurchase = levels;
        }

        if (other.isSetCurrentSku()) {
            // Strings are immutable, so sharing the reference cannot let one object change the
            // other's value.
            this.currentSku = other.currentSku;
        }

        // Primitive values are copied whether or not they are set; presence already came from the
        // flag copy above.
        this.validUntil = other.validUntil;
        this.itunesReceiptRequested = other.itunesReceiptRequested;
        this.autoIncentive = other.autoIncentive;
        if (other.isSetIncentiveName()) {
            this.incentiveName = other.incentiveName;
        }

        if (other.isSetPremiumStatus()) {
            this.premiumStatus = other.premiumStatus;
        }

        this.isFreeTrial = other.isFreeTrial;
        this.hasItunesDiscount = other.hasItunesDiscount;
        this.hasItunesFreeTrial = other.hasItunesFreeTrial;
        this.hasETFreeTrial = other.hasETFreeTrial;
        // Copied only when present; otherwise the copy's notice type stays at its default null,
        // which also means absent.
        if (other.isSetNoticeType()) {
            this.noticeType = other.noticeType;
        }

        this.noticeExpirationDate = other.noticeExpirationDate;
    }
}
