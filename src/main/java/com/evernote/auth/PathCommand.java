/*
 * Carries one promotion entry, an integer pid plus nine string fields for URLs, colours, a due
 * date and an event label, and converts it to and from the Thrift binary wire format. String
 * fields count as present when non-null, while pid, being a primitive, has its presence kept in a
 * separate flag array. read fills whichever fields arrive and skips the rest without requiring any
 * of them. write emits only present fields in id order 1 to 10 followed by a stop byte, and equals
 * applies the same presence rules field by field.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.io.Serializable;

public class PathCommand implements Serializable {

    private static final TStruct structDesc = new TStruct("MarketingPromotionCardOrListReturn");
    /**
     * Field id 1 is Thrift type 8, a 32-bit integer; ids 2 to 10 are type 11 strings, and read
     * checks each incoming field against this pairing of id and type.
     */
    private static final TField pidField = new TField("pid", (byte) 8, (short) 1);
    private static final TField urlField = new TField("url", (byte) 11, (short) 2);
    private static final TField dueDateField = new TField("dueDate", (byte) 11, (short) 3);
    private static final TField pageBannerUrlField = new TField("pageBannerUrl", (byte) 11, (short) 4);
    private static final TField pageBannerX2UrlField = new TField("pageBannerX2Url", (byte) 11, (short) 5);
    private static final TField backGroundColorField = new TField("backGroundColor", (byte) 11, (short) 6);
    private static final TField eventLabelField = new TField("eventLabel", (byte) 11, (short) 7);
    private static final TField darkModePageBannerUrlField = new TField("darkModePageBannerUrl", (byte) 11, (short) 8);
    private static final TField darkModePageBannerX2UrlField = new TField("darkModePageBannerX2Url", (byte) 11, (short) 9);
    private static final TField darkModebackGroundColorField = new TField("darkModebackGroundColor", (byte) 11, (short) 10);
    private String backGroundColor;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;
    private String dueDate;
    private String eventLabel;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    /**
     * Defaults to 0 and can hold a value while unset, so its flag, not its value, decides whether
     * it is written or compared.
     */
    private int pid;
    private String url;
    /**
     * One slot, index 0, records whether pid is present; a fresh object starts with it false.
     */
    private boolean[] issetVector = new boolean[1];

    /**
     * Every field starts absent: strings null, pid 0 with its flag false.
     */
    public PathCommand() {
    }

    @Override
    public boolean equals(Object thatObj) {
        if (!(thatObj instanceof PathCommand)) {
            return false;
        } else if (this == thatObj) {
            return true;
        } else {
            PathCommand that = (PathCommand) thatObj;
            // Both flags must agree before pid values are compared; when neither is set the values
            // are ignored, so an object after setPid(5) then setPidIsSet(false) equals a fresh
            // one.
            boolean thisPresenthistoryId = isSetPid();
            boolean thatPresentabusiveQuotaType = that.isSetPid();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (pid != that.pid) {
                    return false;
                }
            }

            // The same two locals are reused for each string field: both absent passes, one absent
            // fails, and both present compare with String.equals.
            thisPresenthistoryId = this.isSetUrl();
            thatPresentabusiveQuotaType = that.isSetUrl();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!url.equals(that.url)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetDueDate();
            thatPresentabusiveQuotaType = that.isSetDueDate();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!dueDate.equals(that.dueDate)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetPageBannerUrl();
            thatPresentabusiveQuotaType = that.isSetPageBannerUrl();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!pageBannerUrl.equals(that.pageBannerUrl)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetPageBannerX2Url();
            thatPresentabusiveQuotaType = that.isSetPageBannerX2Url();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!pageBannerX2Url.equals(that.pageBannerX2Url)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetBackGroundColor();
            thatPresentabusiveQuotaType = that.isSetBackGroundColor();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!backGroundColor.equals(that.backGroundColor)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetEventLabel();
            thatPresentabusiveQuotaType = that.isSetEventLabel();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!eventLabel.equals(that.eventLabel)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetDarkModePageBannerUrl();
            thatPresentabusiveQuotaType = that.isSetDarkModePageBannerUrl();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!darkModePageBannerUrl.equals(that.darkModePageBannerUrl)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetDarkModePageBannerX2Url();
            thatPresentabusiveQuotaType = that.isSetDarkModePageBannerX2Url();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!darkModePageBannerX2Url.equals(that.darkModePageBannerX2Url)) {
                    return false;
                }
            }

            thisPresenthistoryId = this.isSetDarkModebackGroundColor();
            thatPresentabusiveQuotaType = that.isSetDarkModebackGroundColor();
            if (thisPresenthistoryId || thatPresentabusiveQuotaType) {
                if (!thisPresenthistoryId || !thatPresentabusiveQuotaType) {
                    return false;
                }

                if (!darkModebackGroundColor.equals(that.darkModebackGroundColor)) {
                    return false;
                }
            }

            // Reached only when all ten fields passed, the first mismatch having already returned
            // false.
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Constant for every instance, so it agrees with equals regardless of field contents.
        return 0;
    }

    /**
     * Getters return the raw field, null when a string field is absent.
     */
    public String getBackGroundColor() {
        return backGroundColor;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    /**
     * Returns the stored number even when unset, 0 for a new object; use isSetPid to tell an
     * absent pid from a real 0.
     */
    public int getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each string presence check is a null test, so setting a field to null through its setter
     * also marks it absent.
     */
    public boolean isSetBackGroundColor() {
        return backGroundColor != null;
    }

    public boolean isSetDarkModePageBannerUrl() {
        return darkModePageBannerUrl != null;
    }

    public boolean isSetDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url != null;
    }

    public boolean isSetDarkModebackGroundColor() {
        return darkModebackGroundColor != null;
    }

    public boolean isSetDueDate() {
        return dueDate != null;
    }

    public boolean isSetEventLabel() {
        return eventLabel != null;
    }

    public boolean isSetPageBannerUrl() {
        return pageBannerUrl != null;
    }

    public boolean isSetPageBannerX2Url() {
        return pageBannerX2Url != null;
    }

    /**
     * Reads the flag rather than the value, since an int cannot be null.
     */
    public boolean isSetPid() {
        return issetVector[0];
    }

    public boolean isSetUrl() {
        return url != null;
    }

    /**
     * Reads fields into this object without clearing it first, so fields absent from the stream
     * keep whatever values they had before the call.
     */
    public void read(TProtocol oprot) throws TException {
        TField field;
        oprot.readStructBegin();

        while (true) {
            // Each pass reads one field header whose type and id pick the branch below.
            field = oprot.readFieldBegin();
            // Type 0 ends the struct; the method returns without any required-field check, so an
            // empty struct reads as an object with nothing set.
            if (field.type == 0) {
                return;
            }

            switch (field.id) {
                case 1:
                    // pid is taken only when sent as an i32; its flag is set alongside so write
                    // and equals see it as present.
                    if (field.type == 8) {
                        pid = oprot.readI32();
                        setPidIsSet(true);
                    } else {
                        // A wrong type for a known id is skipped whole, leaving the field
                        // untouched; for example, id 1 sent as a string keeps pid and its flag as
                        // they were.
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    // break leaves the switch only; the while loop then reads the next field
                    // header.
                    break;
                case 2:
                    // Strings overwrite any earlier value, so a repeated id keeps the last one
                    // read.
                    if (field.type == 11) {
                        url = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        dueDate = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        pageBannerUrl = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        pageBannerX2Url = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        backGroundColor = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        eventLabel = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        darkModePageBannerUrl = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        darkModePageBannerX2Url = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Id 10 is the highest known; anything above falls to the default branch.
                case 10:
                    if (field.type == 11) {
                        darkModebackGroundColor = oprot.readString();
                    } else {
                        TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are consumed so the stream stays aligned for the fields after them.
                default:
                    TProtocolUtil.skip(oprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Passing null here is the same as setting its IsSet flag to false.
     */
    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     * As with the other string fields, presence is the non-null value, so true does nothing and
     * false clears it.
     */
    public void setBackGroundColorIsSet(boolean value) {
        if (!value) {
            backGroundColor = null;
        }

    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrlIsSet(boolean value) {
        if (!value) {
            darkModePageBannerUrl = null;
        }

    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            darkModePageBannerX2Url = null;
        }

    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    public void setDarkModebackGroundColorIsSet(boolean value) {
        if (!value) {
            darkModebackGroundColor = null;
        }

    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueDateIsSet(boolean value) {
        if (!value) {
            dueDate = null;
        }

    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            eventLabel = null;
        }

    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public void setPageBannerUrlIsSet(boolean value) {
        if (!value) {
            pageBannerUrl = null;
        }

    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public void setPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            pageBannerX2Url = null;
        }

    }

    /**
     * Storing the value also marks pid present, so a later write includes it even when the number
     * is 0.
     */
    public void setPid(int pid) {
        this.pid = pid;
        setPidIsSet(true);
    }

    /**
     * Only flips the flag; false hides pid from write and equals but keeps the stored number,
     * which getPid still returns.
     */
    public void setPidIsSet(boolean value) {
        issetVector[0] = value;
    }

    /**
     * No isSet flag exists for strings; the value itself carries presence.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same null-based rule as the other strings: true has no effect.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            url = null;
        }

    }

    /**
     * Unlike the request type, nothing is validated before writing, so any combination of present
     * fields, including none, is accepted.
     */
    public void write(TProtocol oprot) throws TException {
        TBinaryProtocol writer = (TBinaryProtocol) oprot;
        // A protocol of another class already failed at the cast; a null one throws
        // NullPointerException here.
        if (writer == null) throw null;
        // pid goes out only when flagged, so a set 0 is written and an unset 5 is not.
        if (isSetPid()) {
            writer.writeFieldBegin(pidField);
            writer.writeI32(pid);
        }

        // String fields follow in id order, each written only when non-null.
        if (isSetUrl()) {
            writer.writeFieldBegin(urlField);
            writer.writeString(url);
        }

        if (isSetDueDate()) {
            writer.writeFieldBegin(dueDateField);
            writer.writeString(dueDate);
        }

        if (isSetPageBannerUrl()) {
            writer.writeFieldBegin(pageBannerUrlField);
            writer.writeString(pageBannerUrl);
        }

        if (isSetPageBannerX2Url()) {
            writer.writeFieldBegin(pageBannerX2UrlField);
            writer.writeString(pageBannerX2Url);
        }

        if (isSetBackGroundColor()) {
            writer.writeFieldBegin(backGroundColorField);
            writer.writeString(backGroundColor);
        }

        if (isSetEventLabel()) {
            writer.writeFieldBegin(eventLabelField);
            writer.writeString(eventLabel);
        }

        // Dark-mode fields 8 to 10 are written after the light ones, matching their ids.
        if (isSetDarkModePageBannerUrl()) {
            writer.writeFieldBegin(darkModePageBannerUrlField);
            writer.writeString(darkModePageBannerUrl);
        }

        if (isSetDarkModePageBannerX2Url()) {
            writer.writeFieldBegin(darkModePageBannerX2UrlField);
            writer.writeString(darkModePageBannerX2Url);
        }

        if (isSetDarkModebackGroundColor()) {
            writer.writeFieldBegin(darkModebackGroundColorField);
            writer.writeString(darkModebackGroundColor);
        }

        // The stop byte 0 ends the field list; an object with nothing set writes only this byte.
        writer.writeByte((byte) 0);
    }
}
