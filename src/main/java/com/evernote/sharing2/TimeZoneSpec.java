/*
 * Carries five values (a string id, two ints and two longs) and converts them to and from Thrift
 * fields 1 to 5. The four primitive fields record presence in a flag array, while the id counts as
 * present whenever it is non-null. The setters and read update that presence, and equals and write
 * consult it. equals compares a field's values only where both sides have it present, and write
 * emits only present fields in id order.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

public class TimeZoneSpec implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("TimeZoneSpec");
    /**
     * Descriptors used by write; each carries the field id that read switches on, so ids 1 to 5
     * here and in read must stay in step.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    private static final TField RAW_UTC_OFFSET_FIELD_DESC = new TField("rawUTCOffsetMillis", TType.I32, (short) 2);
    private static final TField DST_SAVINGS_FIELD_DESC = new TField("dstSavingsAdjustmentMillis", TType.I32, (short) 3);
    private static final TField NEXT_ENTER_FIELD_DESC = new TField("nextEnterDaylightSavings", TType.I64, (short) 4);
    private static final TField NEXT_LEAVE_FIELD_DESC = new TField("nextLeaveDaylightSavings", TType.I64, (short) 5);

    private int dstSavingsAdjustmentMillis;
    private String id;
    private long nextEnterDaylightSavings;
    private long nextLeaveDaylightSavings;
    private int rawUTCOffsetMillis;

    /**
     * Index 0 flags rawUTCOffsetMillis, 1 dstSavingsAdjustmentMillis, 2 nextEnterDaylightSavings
     * and 3 nextLeaveDaylightSavings; id has no entry because null already marks it absent.
     */
    private boolean[] __isset_vector = new boolean[4];

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false before the identity check.
        if (!(other instanceof TimeZoneSpec))
            return false;
        else if (this == other)
            return true;

        TimeZoneSpec that = (TimeZoneSpec) other;
        boolean thisPresent = this.isSetId();
        boolean thatPresent = that.isSetId();
        // A field counts only if set. One side set and the other unset is unequal even when both
        // hold the same number, e.g. rawUTCOffsetMillis set to 0 on one side and left at the
        // default 0 unset on the other. When both are unset, the comparison is skipped.
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent)
                return false;

            // Both ids are non-null here, since presence for id means non-null.
            if (!this.id.equals(that.id))
                return false;
        }

        thisPresent = this.isSetRawUTCOffsetMillis();
        thatPresent = that.isSetRawUTCOffsetMillis();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent)
                return false;

            if (this.rawUTCOffsetMillis != that.rawUTCOffsetMillis)
                return false;
        }

        thisPresent = this.isSetDstSavingsAdjustmentMillis();
        thatPresent = that.isSetDstSavingsAdjustmentMillis();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent)
                return false;

            if (this.dstSavingsAdjustmentMillis != that.dstSavingsAdjustmentMillis)
                return false;
        }

        thisPresent = this.isSetNextEnterDaylightSavings();
        thatPresent = that.isSetNextEnterDaylightSavings();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent)
                return false;

            if (this.nextEnterDaylightSavings != that.nextEnterDaylightSavings)
                return false;
        }

        thisPresent = this.isSetNextLeaveDaylightSavings();
        thatPresent = that.isSetNextLeaveDaylightSavings();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent)
                return false;

            if (this.nextLeaveDaylightSavings != that.nextLeaveDaylightSavings)
                return false;
        }

        return true;
    }

    /**
     * Getters return the stored value whether or not it is set; an unset int or long reads as 0,
     * so check the matching isSet method first.
     */
    public int getDstSavingsAdjustmentMillis() {
        return this.dstSavingsAdjustmentMillis;
    }

    public String getId() {
        return this.id;
    }

    public long getNextEnterDaylightSavings() {
        return this.nextEnterDaylightSavings;
    }

    public long getNextLeaveDaylightSavings() {
        return this.nextLeaveDaylightSavings;
    }

    public int getRawUTCOffsetMillis() {
        return this.rawUTCOffsetMillis;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which satisfies the equals contract for any pair of equal
        // objects.
        return 0;
    }

    public boolean isSetDstSavingsAdjustmentMillis() {
        return this.__isset_vector[1];
    }

    /**
     * id has no flag; setting it to null through setId or setIdIsSet(false) makes it absent.
     */
    public boolean isSetId() {
        return this.id != null;
    }

    public boolean isSetNextEnterDaylightSavings() {
        return this.__isset_vector[2];
    }

    public boolean isSetNextLeaveDaylightSavings() {
        return this.__isset_vector[3];
    }

    public boolean isSetRawUTCOffsetMillis() {
        return this.__isset_vector[0];
    }

    /**
     * Decodes ids 1 to 5 by matching wire type, and a mismatched or unknown field is skipped.
     * Fields absent from the stream keep their current value and flag, so reading into a used
     * instance can mix old and new data.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            TField schemeField = protocol.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type == TType.STRING) {
                        this.id = protocol.readString();
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (schemeField.type == TType.I32) {
                        this.rawUTCOffsetMillis = protocol.readI32();
                        // Recording presence here is what makes equals and write treat this field
                        // as set, even when the decoded value is 0.
                        this.setRawUTCOffsetMillisIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (schemeField.type == TType.I32) {
                        this.dstSavingsAdjustmentMillis = protocol.readI32();
                        this.setDstSavingsAdjustmentMillisIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 4:
                    if (schemeField.type == TType.I64) {
                        this.nextEnterDaylightSavings = protocol.readI64();
                        this.setNextEnterDaylightSavingsIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                case 5:
                    if (schemeField.type == TType.I64) {
                        this.nextLeaveDaylightSavings = protocol.readI64();
                        this.setNextLeaveDaylightSavingsIsSet(true);
                        break;
                    }

                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(protocol, schemeField.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Each primitive setter stores the value and marks it present in one step; calling the
     * matching IsSet(false) later hides the value again without changing it.
     */
    public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
        this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
        this.setDstSavingsAdjustmentMillisIsSet(true);
    }

    public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only false has an effect, clearing id; passing true leaves id as it is, since presence for
     * id comes only from a non-null value.
     */
    public void setIdIsSet(boolean value) {
        if (!value)
            this.id = null;

    }

    public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
        this.nextEnterDaylightSavings = nextEnterDaylightSavings;
        this.setNextEnterDaylightSavingsIsSet(true);
    }

    public void setNextEnterDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
        this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
        this.setNextLeaveDaylightSavingsIsSet(true);
    }

    public void setNextLeaveDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
        this.rawUTCOffsetMillis = rawUTCOffsetMillis;
        this.setRawUTCOffsetMillisIsSet(true);
    }

    public void setRawUTCOffsetMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Writes only the fields that are set, in id order. No struct begin or end is written; the
     * stream ends with a field stop marker.
     */
    public void write(TProtocol protocol) throws TException {
        // For an instance with id set and only rawUTCOffsetMillis set among the numbers, the
        // output is field 1 as STRING, field 2 as I32, then the stop marker; fields 3 to 5 are
        // left out entirely.
        if (this.isSetId()) {
            protocol.writeFieldBegin(ID_FIELD_DESC);
            protocol.writeString(this.id);
        }

        if (this.isSetRawUTCOffsetMillis()) {
            protocol.writeFieldBegin(RAW_UTC_OFFSET_FIELD_DESC);
            protocol.writeI32(this.rawUTCOffsetMillis);
        }

        if (this.isSetDstSavingsAdjustmentMillis()) {
            protocol.writeFieldBegin(DST_SAVINGS_FIELD_DESC);
            protocol.writeI32(this.dstSavingsAdjustmentMillis);
        }

        if (this.isSetNextEnterDaylightSavings()) {
            protocol.writeFieldBegin(NEXT_ENTER_FIELD_DESC);
            protocol.writeI64(this.nextEnterDaylightSavings);
        }

        if (this.isSetNextLeaveDaylightSavings()) {
            protocol.writeFieldBegin(NEXT_LEAVE_FIELD_DESC);
            protocol.writeI64(this.nextLeaveDaylightSavings);
        }

        // field stop marker
        protocol.writeFieldStop();
    }
}
