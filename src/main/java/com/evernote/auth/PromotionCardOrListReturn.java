/*
 * Holds a promotion card described by ten optional strings and converts it to and from a Thrift
 * protocol. The strings are an id, a page URL, light and dark background colours, light and dark
 * banner URLs at two sizes, a due date and an event label. Each field is absent exactly when it is
 * null: the isSet methods test null, the IsSet(false) setters clear to null, write emits only
 * non-null fields in id order 1 to 10, and read fills whatever ids it finds. equals compares all
 * ten fields, while hashCode uses six of them.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * A promotion card: its page, banners and colours (light and dark), its due date and the label its events carry.
 */
public class PromotionCardOrListReturn implements Serializable {
    /**
     * The ids 1 to 10 and type code 11 declared here must line up with the case labels and type
     * checks in read; a mismatch makes written fields be skipped when read back.
     */
    private static final TStruct STRUCT_DESC = new TStruct("PromotionCardOrListReturn");
    private static final TField PID_FIELD_DESC = new TField("pid", (byte) 11, (short) 1);
    private static final TField URL_FIELD_DESC = new TField("url", (byte) 11, (short) 2);
    private static final TField BACKGROUNDCOLOR_FIELD_DESC = new TField("backGroundColor", (byte) 11, (short) 3);
    private static final TField DUEDATE_FIELD_DESC = new TField("dueDate", (byte) 11, (short) 4);
    private static final TField PAGEBANNERURL_FIELD_DESC = new TField("pageBannerUrl", (byte) 11, (short) 5);
    private static final TField PAGEBANNERX2URL_FIELD_DESC = new TField("pageBannerX2Url", (byte) 11, (short) 6);
    private static final TField EVENTLABEL_FIELD_DESC = new TField("eventLabel", (byte) 11, (short) 7);
    private static final TField DARKMODEPAGEBANNERURL_FIELD_DESC = new TField("darkModePageBannerUrl", (byte) 11, (short) 8);
    private static final TField DARKMODEPAGEBANNERX2URL_FIELD_DESC = new TField("darkModePageBannerX2Url", (byte) 11, (short) 9);
    /**
     * The wire name darkModebackGroundColor keeps a lower-case b, unlike backGroundColor. read
     * matches fields by id, not by this name.
     */
    private static final TField DARKMODEBACKGROUNDCOLOR_FIELD_DESC = new TField("darkModebackGroundColor", (byte) 11, (short) 10);

    /**
     * All fields start null, so a new instance writes only the struct header and the stop marker.
     */
    private String pid;
    private String url;
    private String backGroundColor;
    private String dueDate;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String eventLabel;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;

    public PromotionCardOrListReturn() {
    }

    public String getPid() {
        return this.pid;
    }

    /**
     * Any string, including the empty one, marks the field as set; only null unsets it.
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isSetPid() {
        return this.pid != null;
    }

    /**
     * true is a no-op, because setting a field requires assigning a value, while false clears it.
     * The other nine IsSet setters behave the same way.
     */
    public void setPidIsSet(boolean value) {
        if (!value) {
            this.pid = null;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSetUrl() {
        return this.url != null;
    }

    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    public String getBackGroundColor() {
        return this.backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public boolean isSetBackGroundColor() {
        return this.backGroundColor != null;
    }

    public void setBackGroundColorIsSet(boolean value) {
        if (!value) {
            this.backGroundColor = null;
        }
    }

    /**
     * dueDate is kept exactly as received; nothing in this class parses it.
     */
    public String getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public boolean isSetDueDate() {
        return this.dueDate != null;
    }

    public void setDueDateIsSet(boolean value) {
        if (!value) {
            this.dueDate = null;
        }
    }

    public String getPageBannerUrl() {
        return this.pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public boolean isSetPageBannerUrl() {
        return this.pageBannerUrl != null;
    }

    public void setPageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerUrl = null;
        }
    }

    /**
     * The larger banner pair sits at ids 6 and 9 (light, dark), and the plain pair at ids 5 and 8.
     */
    public String getPageBannerX2Url() {
        return this.pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public boolean isSetPageBannerX2Url() {
        return this.pageBannerX2Url != null;
    }

    public void setPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerX2Url = null;
        }
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            this.eventLabel = null;
        }
    }

    public String getDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public boolean isSetDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl != null;
    }

    public void setDarkModePageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerUrl = null;
        }
    }

    public String getDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public boolean isSetDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url != null;
    }

    public void setDarkModePageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerX2Url = null;
        }
    }

    /**
     * The accessor names keep the field's lower-case b.
     */
    public String getDarkModebackGroundColor() {
        return this.darkModebackGroundColor;
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    public boolean isSetDarkModebackGroundColor() {
        return this.darkModebackGroundColor != null;
    }

    public void setDarkModebackGroundColorIsSet(boolean value) {
        if (!value) {
            this.darkModebackGroundColor = null;
        }
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Existing values are not cleared first, so reading into a used instance keeps any fields
        // the input lacks.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            // All ten cases have the same shape: a string type stores the value, any other type is
            // skipped, and a repeated id overwrites the earlier value.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.pid = iprot.readString();
                    } else {
                        // This two-argument skip passes no depth argument, unlike the
                        // Integer.MAX_VALUE form used in PendingInvite and
                        // MarketingPromotionCardRequest.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.url = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.backGroundColor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.dueDate = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.pageBannerUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.pageBannerX2Url = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.eventLabel = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.darkModePageBannerUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.darkModePageBannerX2Url = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 11) {
                        this.darkModebackGroundColor = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids outside 1 to 10 land here and are skipped whatever their type.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // readFieldEnd runs after every field, whether stored or skipped, keeping the protocol
            // in step before the next header.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each framed by writeFieldBegin and writeFieldEnd.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPid()) {
            oprot.writeFieldBegin(PID_FIELD_DESC);
            oprot.writeString(this.pid);
            oprot.writeFieldEnd();
        }
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD_DESC);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }
        if (isSetBackGroundColor()) {
            oprot.writeFieldBegin(BACKGROUNDCOLOR_FIELD_DESC);
            oprot.writeString(this.backGroundColor);
            oprot.writeFieldEnd();
        }
        if (isSetDueDate()) {
            oprot.writeFieldBegin(DUEDATE_FIELD_DESC);
            oprot.writeString(this.dueDate);
            oprot.writeFieldEnd();
        }
        if (isSetPageBannerUrl()) {
            oprot.writeFieldBegin(PAGEBANNERURL_FIELD_DESC);
            oprot.writeString(this.pageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (isSetPageBannerX2Url()) {
            oprot.writeFieldBegin(PAGEBANNERX2URL_FIELD_DESC);
            oprot.writeString(this.pageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (isSetEventLabel()) {
            oprot.writeFieldBegin(EVENTLABEL_FIELD_DESC);
            oprot.writeString(this.eventLabel);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModePageBannerUrl()) {
            oprot.writeFieldBegin(DARKMODEPAGEBANNERURL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModePageBannerX2Url()) {
            oprot.writeFieldBegin(DARKMODEPAGEBANNERX2URL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModebackGroundColor()) {
            oprot.writeFieldBegin(DARKMODEBACKGROUNDCOLOR_FIELD_DESC);
            oprot.writeString(this.darkModebackGroundColor);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list that read loops over.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // The identity shortcut runs before the field-by-field comparison.
        if (this == other) {
            return true;
        }
        if (!(other instanceof PromotionCardOrListReturn)) {
            return false;
        }
        PromotionCardOrListReturn that = (PromotionCardOrListReturn) other;
        // Objects.equals makes null equal only to null, so an unset field matches only an unset
        // field. The ten checks stop at the first difference.
        if (!java.util.Objects.equals(this.pid, that.pid)) {
            return false;
        }
        if (!java.util.Objects.equals(this.url, that.url)) {
            return false;
        }
        if (!java.util.Objects.equals(this.backGroundColor, that.backGroundColor)) {
            return false;
        }
        if (!java.util.Objects.equals(this.dueDate, that.dueDate)) {
            return false;
        }
        if (!java.util.Objects.equals(this.pageBannerUrl, that.pageBannerUrl)) {
            return false;
        }
        if (!java.util.Objects.equals(this.pageBannerX2Url, that.pageBannerX2Url)) {
            return false;
        }
        if (!java.util.Objects.equals(this.eventLabel, that.eventLabel)) {
            return false;
        }
        if (!java.util.Objects.equals(this.darkModePageBannerUrl, that.darkModePageBannerUrl)) {
            return false;
        }
        if (!java.util.Objects.equals(this.darkModePageBannerX2Url, that.darkModePageBannerX2Url)) {
            return false;
        }
        if (!java.util.Objects.equals(this.darkModebackGroundColor, that.darkModebackGroundColor)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only pid, url, backGroundColor, dueDate, pageBannerUrl and pageBannerX2Url are hashed.
        // Instances that differ only in eventLabel or the three dark-mode fields share a hash, yet
        // equal instances still hash alike because equals also compares every field used here.
        return java.util.Objects.hash(this.pid, this.url, this.backGroundColor, this.dueDate, this.pageBannerUrl, this.pageBannerX2Url);
    }

}
