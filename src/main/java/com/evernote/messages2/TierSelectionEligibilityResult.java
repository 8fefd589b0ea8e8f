/*
 * Holds the result of a tier-selection display eligibility check as a Thrift struct and converts
 * it to and from the binary wire format. read fills fields from a protocol until it meets the stop
 * field, and write emits only the fields marked present, so a round trip keeps presence as well as
 * values. Presence is tracked two ways: the two primitive fields use a boolean vector, and each
 * object field counts as present when it is non-null. equals compares presence and then values
 * field by field, and hashCode returns a constant.
 */
package com.evernote.messages2;

import com.evernote.account.SubscriptionInfo;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TierSelectionEligibilityResult implements Serializable {
    private static final TStruct TIER_SELECTION_DESC = new TStruct("TierSelectionDisplayEligibilityResult");
    /**
     * Each descriptor pairs a field name with its Thrift type code and field id. read expects the
     * same ids and codes; for example, field 2 must arrive as type 10 to be read with readI64.
     */
    private static final TField SHOULD_SHOW_TSD_DESC = new TField("shouldShowTsd", (byte) 2, (short) 1);
    private static final TField TIME_TO_LIVE_DESC = new TField("timeToLive", (byte) 10, (short) 2);
    private static final TField TSD_TYPE_DESC = new TField("tsdType", (byte) 8, (short) 3);
    private static final TField TSD_TIMING_DESC = new TField("tsdTiming", (byte) 14, (short) 4);
    private static final TField TSD_VARIATION_DESC = new TField("tsdVariation", (byte) 8, (short) 5);
    private static final TField SUBSCRIPTION_INFO_DESC = new TField("subscriptionInfo", (byte) 12, (short) 6);
    private static final TField TEAM_STARTER_PACK_RESULT_DESC = new TField("teamStarterPackResult", (byte) 12, (short) 7);
    /**
     * shouldShowTsd and timeToLive are primitives and cannot be null, so their presence is kept in
     * __isset_vector instead.
     */
    private boolean shouldShowTsd;
    private long timeToLive;
    private PromotionType tsdType;
    private Set<TsdTiming> tsdTiming;
    private DisplayType tsdVariation;
    private SubscriptionInfo subscriptionInfo;
    private TeamStarterPackResult teamStarterPackResult;
    /**
     * Index 0 marks shouldShowTsd and index 1 marks timeToLive. Both start false, so a new object
     * writes neither field until a setter or read assigns it.
     */
    private boolean[] __isset_vector = new boolean[2];

    public TierSelectionEligibilityResult() {
    }

    public boolean isShouldShowTsd() {
        return this.shouldShowTsd;
    }

    /**
     * Setting a value also marks it present, so setShouldShowTsd(false) still causes the field to
     * be written, with the value false.
     */
    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
        this.setShouldShowTsdIsSet(true);
    }

    /**
     * Clearing the flag keeps the stored value but hides it from write and equals.
     */
    public void setShouldShowTsdIsSet(boolean set) {
        this.__isset_vector[0] = set;
    }

    public boolean isSetShouldShowTsd() {
        return this.__isset_vector[0];
    }

    public long getTimeToLive() {
        return this.timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        this.setTimeToLiveIsSet(true);
    }

    public void setTimeToLiveIsSet(boolean set) {
        this.__isset_vector[1] = set;
    }

    public boolean isSetTimeToLive() {
        return this.__isset_vector[1];
    }

    public PromotionType getTsdType() {
        return this.tsdType;
    }

    public void setTsdType(PromotionType tsdType) {
        this.tsdType = tsdType;
    }

    /**
     * Only a false argument has an effect, clearing the value to null. Passing true cannot make a
     * null field present, since presence here is just a non-null test.
     */
    public void setTsdTypeIsSet(boolean set) {
        if (!set) {
            this.tsdType = null;
        }

    }

    public boolean isSetTsdType() {
        return this.tsdType != null;
    }

    /**
     * Returns the stored set itself, so changes a caller makes to it show up in this object and in
     * what write emits.
     */
    public Set<TsdTiming> getTsdTiming() {
        return this.tsdTiming;
    }

    /**
     * Keeps the given set by reference, and passing null marks the field absent.
     */
    public void setTsdTiming(Set<TsdTiming> tsdTiming) {
        this.tsdTiming = tsdTiming;
    }

    public void setTsdTimingIsSet(boolean set) {
        if (!set) {
            this.tsdTiming = null;
        }

    }

    public boolean isSetTsdTiming() {
        return this.tsdTiming != null;
    }

    public DisplayType getTsdVariation() {
        return this.tsdVariation;
    }

    public void setTsdVariation(DisplayType tsdVariation) {
        this.tsdVariation = tsdVariation;
    }

    public void setTsdVariationIsSet(boolean set) {
        if (!set) {
            this.tsdVariation = null;
        }

    }

    public boolean isSetTsdVariation() {
        return this.tsdVariation != null;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return this.subscriptionInfo;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public void setSubscriptionInfoIsSet(boolean set) {
        if (!set) {
            this.subscriptionInfo = null;
        }

    }

    public boolean isSetSubscriptionInfo() {
        return this.subscriptionInfo != null;
    }

    public TeamStarterPackResult getTeamStarterPackResult() {
        return this.teamStarterPackResult;
    }

    public void setTeamStarterPackResult(TeamStarterPackResult teamStarterPackResult) {
        this.teamStarterPackResult = teamStarterPackResult;
    }

    public void setTeamStarterPackResultIsSet(boolean set) {
        if (!set) {
            this.teamStarterPackResult = null;
        }

    }

    public boolean isSetTeamStarterPackResult() {
        return this.teamStarterPackResult != null;
    }

    /**
     * Creates a HashSet on the first call, so the field becomes present after the first add.
     * Adding a timing already in the set leaves it unchanged.
     */
    public void addToTsdTiming(TsdTiming elem) {
        if (this.tsdTiming == null) {
            this.tsdTiming = new HashSet();
        }

        this.tsdTiming.add(elem);
    }

    @Override
    public boolean equals(Object that) {
        // The instanceof test also returns false for null, before the identity shortcut is
        // reached.
        if (!(that instanceof TierSelectionEligibilityResult)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            TierSelectionEligibilityResult theThat = (TierSelectionEligibilityResult)that;
            boolean this_present_shouldShowTsd = this.isSetShouldShowTsd();
            boolean that_present_shouldShowTsd = theThat.isSetShouldShowTsd();
            // A field passes only if both sides have it or both lack it, and its values are
            // compared only when both have it. So two objects that leave shouldShowTsd unset are
            // equal here even if their raw boolean fields differ.
            if (!this_present_shouldShowTsd && !that_present_shouldShowTsd || this_present_shouldShowTsd && that_present_shouldShowTsd) {
                if (this_present_shouldShowTsd && that_present_shouldShowTsd) {
                    if (this.shouldShowTsd != theThat.shouldShowTsd) {
                        return false;
                    }
                }

                boolean this_present_timeToLive = this.isSetTimeToLive();
                boolean that_present_timeToLive = theThat.isSetTimeToLive();
                // The same rule applies to timeToLive: one side with timeToLive set to 0 and the
                // other with it unset are not equal, though both fields hold 0.
                if (!this_present_timeToLive && !that_present_timeToLive || this_present_timeToLive && that_present_timeToLive) {
                    if (this_present_timeToLive && that_present_timeToLive) {
                        if (this.timeToLive != theThat.timeToLive) {
                            return false;
                        }
                    }

                    boolean this_present_tsdType = this.isSetTsdType();
                    boolean that_present_tsdType = theThat.isSetTsdType();
                    if (!this_present_tsdType && !that_present_tsdType || this_present_tsdType && that_present_tsdType) {
                        if (this_present_tsdType && that_present_tsdType) {
                            // Reaching this line means both values are non-null, because presence
                            // for an object field is the non-null test.
                            if (!this.tsdType.equals(theThat.tsdType)) {
                                return false;
                            }
                        }

                        boolean this_present_tsdTiming = this.isSetTsdTiming();
                        boolean that_present_tsdTiming = theThat.isSetTsdTiming();
                        if (!this_present_tsdTiming && !that_present_tsdTiming || this_present_tsdTiming && that_present_tsdTiming) {
                            if (this_present_tsdTiming && that_present_tsdTiming) {
                                // Set equality ignores iteration order, so two sets that hold the
                                // same timings match however they were built.
                                if (!this.tsdTiming.equals(theThat.tsdTiming)) {
                                    return false;
                                }
                            }

                            boolean this_present_tsdVariation = this.isSetTsdVariation();
                            boolean that_present_tsdVariation = theThat.isSetTsdVariation();
                            if (!this_present_tsdVariation && !that_present_tsdVariation || this_present_tsdVariation && that_present_tsdVariation) {
                                if (this_present_tsdVariation && that_present_tsdVariation) {
                                    if (!this.tsdVariation.equals(theThat.tsdVariation)) {
                                        return false;
                                    }
                                }

                                boolean this_present_subscriptionInfo = this.isSetSubscriptionInfo();
                                boolean that_present_subscriptionInfo = theThat.isSetSubscriptionInfo();
                                if (!this_present_subscriptionInfo && !that_present_subscriptionInfo || this_present_subscriptionInfo && that_present_subscriptionInfo) {
                                    if (this_present_subscriptionInfo && that_present_subscriptionInfo) {
                                        if (!this.subscriptionInfo.equals(theThat.subscriptionInfo)) {
                                            return false;
                                        }
                                    }

                                    boolean this_present_teamStarterPackResult = this.isSetTeamStarterPackResult();
                                    boolean that_present_teamStarterPackResult = theThat.isSetTeamStarterPackResult();
                                    if (!this_present_teamStarterPackResult && !that_present_teamStarterPackResult || this_present_teamStarterPackResult && that_present_teamStarterPackResult) {
                                        if (this_present_teamStarterPackResult && that_present_teamStarterPackResult) {
                                            if (!this.teamStarterPackResult.equals(theThat.teamStarterPackResult)) {
                                                return false;
                                            }
                                        }

                                        return true;
                                    } else {
                                        // This else and those below it each return false for a
                                        // field that is present on only one side, unwinding the
                                        // nesting from the innermost field outward.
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

    @Override
    public int hashCode() {
        // A constant hash agrees with equals for any pair of objects, since objects that are equal
        // always share it.
        return 0;
    }

    /**
     * Fields are assigned as they arrive and nothing is reset first, so reading into a used object
     * keeps any field the stream lacks. A repeated field id overwrites the earlier value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField field = iprot.readFieldBegin();
            // a stop field ends the struct
            if (field.type == 0) {
                return;
            }

            switch(field.id) {
                // Each case checks the wire type against the one it expects. A known id carrying
                // another type is skipped like an unknown id, so that field keeps its prior state.
                case 1:
                    if (field.type == 2) {
                        this.shouldShowTsd = iprot.readBool();
                        this.setShouldShowTsdIsSet(true);
                    } else {
                        // skip reads past the whole value, nested containers included, with
                        // Integer.MAX_VALUE as the depth limit, which keeps the stream aligned on
                        // the next field header.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.timeToLive = iprot.readI64();
                        this.setTimeToLiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // If findByValue returns null for a number it does not know, tsdType
                        // becomes null and the field counts as absent.
                        this.tsdType = PromotionType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 14) {
                        TSet timingSet = iprot.readSetBegin();
                        // The capacity is twice the declared count, so a header of 3 gives room
                        // for 6 and the set does not resize while it is filled.
                        this.tsdTiming = new HashSet(2 * timingSet.size);

                        // Reads exactly the declared count of i32 values even when some are
                        // dropped, so the stream stays aligned. For example, a header of 3 holding
                        // one unknown number and one known timing twice yields a set of size 1.
                        for(int i = 0; i < timingSet.size; ++i) {
                            // An unknown value is not added here; repeated values collapse into
                            // one set element.
                            TsdTiming elem = TsdTiming.findByValue(iprot.readI32());
                            if (elem != null) {
                                this.tsdTiming.add(elem);
                            }
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.tsdVariation = DisplayType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 12) {
                        // A new SubscriptionInfo is built each time field 6 is read, so nested
                        // values from an earlier read do not carry over.
                        this.subscriptionInfo = new SubscriptionInfo();
                        this.subscriptionInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 12) {
                        this.teamStarterPackResult = new TeamStarterPackResult();
                        this.teamStarterPackResult.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped, so input that carries ids beyond 7 still reads, and
                // those values are dropped.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Each present field is written as a field header followed directly by its value, in id order
     * from 1 to 7, and a zero byte ends the struct. oprot must be a TBinaryProtocol for the casts
     * to succeed.
     */
    public void write(TProtocol oprot) throws TException {
        if (this.isSetShouldShowTsd()) {
            // The boolean goes out as one byte, 1 for true and 0 for false, which readBool in read
            // takes back for field 1.
            oprot.writeFieldBegin(SHOULD_SHOW_TSD_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.shouldShowTsd ? 1 : 0));
        }

        if (this.isSetTimeToLive()) {
            oprot.writeFieldBegin(TIME_TO_LIVE_DESC);
            oprot.writeI64(this.timeToLive);
        }

        // Enum fields are sent as the number from getValue, and read maps that number back with
        // findByValue.
        if (this.tsdType != null && this.isSetTsdType()) {
            oprot.writeFieldBegin(TSD_TYPE_DESC);
            oprot.writeI32(this.tsdType.getValue());
        }

        if (this.tsdTiming != null && this.isSetTsdTiming()) {
            oprot.writeFieldBegin(TSD_TIMING_DESC);
            // set header: element type, then size
            TBinaryProtocol binaryProtocol = (TBinaryProtocol) oprot;
            // Byte 8 is the i32 element type that read expects inside field 4. Elements follow in
            // HashSet iteration order, which is not fixed, so two equal sets may be written in
            // different orders.
            binaryProtocol.writeByte((byte) 8);
            binaryProtocol.writeI32(this.tsdTiming.size());
            Iterator iterator = this.tsdTiming.iterator();

            while(iterator.hasNext()) {
                TsdTiming timing = (TsdTiming)iterator.next();
                oprot.writeI32(timing.getValue());
            }
        }

        if (this.tsdVariation != null && this.isSetTsdVariation()) {
            oprot.writeFieldBegin(TSD_VARIATION_DESC);
            oprot.writeI32(this.tsdVariation.getValue());
        }

        // A nested struct writes its own contents through its write method, directly after this
        // field's header.
        if (this.isSetSubscriptionInfo()) {
            oprot.writeFieldBegin(SUBSCRIPTION_INFO_DESC);
            this.subscriptionInfo.write(oprot);
        }

        if (this.isSetTeamStarterPackResult()) {
            oprot.writeFieldBegin(TEAM_STARTER_PACK_RESULT_DESC);
            this.teamStarterPackResult.write(oprot);
        }

        // field stop
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
