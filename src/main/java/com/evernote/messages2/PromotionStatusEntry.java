/*
 * Holds one promotion's display record and converts it to and from a Thrift struct. The count and
 * the time are primitives, so a two-slot boolean vector tracks whether they are set, while the id
 * counts as set when non-null. read raises the flags for the fields it decodes, and write sends
 * only fields that are set.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/** How often, and when last, a promotion was shown to the user. */
public class PromotionStatusEntry implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("PromotionStatusEntry");
    private static final TField PROMOTION_ID_FIELD_DESC = new TField("promotionId", (byte) 11, (short) 1);
    private static final TField SHOWN_COUNT_FIELD_DESC = new TField("shownCount", (byte) 8, (short) 2);
    private static final TField TIME_LAST_SHOWN_FIELD_DESC = new TField("timeLastShown", (byte) 10, (short) 3);

    /**
     * Slot 0 is shownCount and slot 1 is timeLastShown. promotionId needs no slot because null
     * means unset.
     */
    private boolean[] __isset_vector = new boolean[2];
    private String promotionId;
    private int shownCount;
    private long timeLastShown;

    public PromotionStatusEntry() {
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public boolean isSetPromotionId() {
        return this.promotionId != null;
    }

    /**
     * true is a no-op, since only a non-null id makes the field set.
     */
    public void setPromotionIdIsSet(boolean value) {
        if (!value) {
            this.promotionId = null;
        }
    }

    public int getShownCount() {
        return this.shownCount;
    }

    /**
     * Any value, 0 included, marks the count as set, so it will be written.
     */
    public void setShownCount(int shownCount) {
        this.shownCount = shownCount;
        setIsSet(0, true);
    }

    public boolean isSetShownCount() {
        return this.__isset_vector[0];
    }

    /**
     * false hides the count from write and isSetShownCount but leaves the stored number in place.
     */
    public void setShownCountIsSet(boolean value) {
        setIsSet(0, value);
    }

    public long getTimeLastShown() {
        return this.timeLastShown;
    }

    public void setTimeLastShown(long timeLastShown) {
        this.timeLastShown = timeLastShown;
        setIsSet(1, true);
    }

    public boolean isSetTimeLastShown() {
        return this.__isset_vector[1];
    }

    public void setTimeLastShownIsSet(boolean value) {
        setIsSet(1, value);
    }

    private void setIsSet(int index, boolean value) {
        this.__isset_vector[index] = value;
    }

    /**
     * Ends at the stop marker. A field whose id is known but whose type is wrong is skipped,
     * leaving its old value and flag untouched.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.promotionId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // Type 8 is a Thrift i32 and matches the field's int type; type 10 below is an
                    // i64 for the time.
                    if (field.type == 8) {
                        this.shownCount = iprot.readI32();
                        setIsSet(0, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 10) {
                        this.timeLastShown = iprot.readI64();
                        setIsSet(1, true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes fields in id order and omits any that are unset, so a new entry writes only the stop
     * field.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPromotionId()) {
            oprot.writeFieldBegin(PROMOTION_ID_FIELD_DESC);
            oprot.writeString(this.promotionId);
            oprot.writeFieldEnd();
        }
        if (isSetShownCount()) {
            oprot.writeFieldBegin(SHOWN_COUNT_FIELD_DESC);
            oprot.writeI32(this.shownCount);
            oprot.writeFieldEnd();
        }
        if (isSetTimeLastShown()) {
            oprot.writeFieldBegin(TIME_LAST_SHOWN_FIELD_DESC);
            oprot.writeI64(this.timeLastShown);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
