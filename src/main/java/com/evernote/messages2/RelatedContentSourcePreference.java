/*
 * Holds seven optional values as a Thrift struct with field ids 1 to 7: five strings, a boolean
 * activated flag and an enum source type. Object fields count as present when non-null, while the
 * primitive activated flag tracks its presence in issetVector. read fills fields from a stream by
 * id and type, and write emits present fields in id order followed by a zero stop byte. equals
 * compares present fields pair by pair.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

public class RelatedContentSourcePreference implements Serializable {
    /**
     * Each descriptor pairs a field name with its Thrift type code and id, and write uses them for
     * headers. read matches ids and types against literals, so any change here must be mirrored in
     * the read switch.
     */
    private static final TField activatedField = new TField("activated", (byte) 2, (short) 2);
    private static final TField faviconUrlField = new TField("faviconUrl", (byte) 11, (short) 5);
    private static final TField sourceDescriptionField = new TField("sourceDescription", (byte) 11, (short) 6);
    private static final TField sourceIdField = new TField("sourceId", (byte) 11, (short) 1);
    private static final TField sourceNameField = new TField("sourceName", (byte) 11, (short) 3);
    private static final TField sourceTypeField = new TField("sourceType", (byte) 8, (short) 7);
    private static final TField sourceUrlField = new TField("sourceUrl", (byte) 11, (short) 4);
    private static final TStruct structDesc = new TStruct("RelatedContentSourcePreference");
    /**
     * Meaningful only while issetVector[0] is true; a false here may be an explicit false or a
     * value never set.
     */
    private boolean activated;
    private String faviconUrl;
    /**
     * Slot 0 records whether activated was set, since a primitive boolean cannot be null to signal
     * absence.
     */
    private boolean[] issetVector = new boolean[1];
    private String sourceDescription;
    private String sourceId;
    private String sourceName;
    /**
     * Null means absent; read stores whatever findByValue returns for the wire integer.
     */
    private RelatedContentSourceType sourceType;
    private String sourceUrl;

    /**
     * Fields are compared in write order, ids 1 through 7. Each is skipped when absent on both
     * sides and fails the match when present on only one. For example, an explicit activated=false
     * on one side and an unset activated on the other are unequal, even though both getters return
     * false.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof RelatedContentSourcePreference)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        RelatedContentSourcePreference thatRelatedContentSourcePreference = (RelatedContentSourcePreference) that;
        boolean this_present_sourceId = isSetSourceId();
        boolean that_present_sourceId = thatRelatedContentSourcePreference.isSetSourceId();
        if ((this_present_sourceId || that_present_sourceId) && (!this_present_sourceId || !that_present_sourceId || !this.sourceId.equals(thatRelatedContentSourcePreference.sourceId))) {
            return false;
        }
        boolean this_present_activated = isSetActivated();
        boolean that_present_activated = thatRelatedContentSourcePreference.isSetActivated();
        // The & of a value with itself is that value, so this compares the two activated flags
        // directly.
        if ((this_present_activated || that_present_activated) && (!this_present_activated || !that_present_activated || ((boolean) this.activated & this.activated) != ((boolean) thatRelatedContentSourcePreference.activated & thatRelatedContentSourcePreference.activated))) {
            return false;
        }
        boolean this_present_sourceName = isSetSourceName();
        boolean that_present_sourceName = thatRelatedContentSourcePreference.isSetSourceName();
        if ((this_present_sourceName || that_present_sourceName) && (!this_present_sourceName || !that_present_sourceName || !this.sourceName.equals(thatRelatedContentSourcePreference.sourceName))) {
            return false;
        }
        boolean this_present_sourceUrl = isSetSourceUrl();
        boolean that_present_sourceUrl = thatRelatedContentSourcePreference.isSetSourceUrl();
        if ((this_present_sourceUrl || that_present_sourceUrl) && (!this_present_sourceUrl || !that_present_sourceUrl || !this.sourceUrl.equals(thatRelatedContentSourcePreference.sourceUrl))) {
            return false;
        }
        boolean this_present_faviconUrl = isSetFaviconUrl();
        boolean that_present_faviconUrl = thatRelatedContentSourcePreference.isSetFaviconUrl();
        if ((this_present_faviconUrl || that_present_faviconUrl) && (!this_present_faviconUrl || !that_present_faviconUrl || !this.faviconUrl.equals(thatRelatedContentSourcePreference.faviconUrl))) {
            return false;
        }
        boolean this_present_sourceDescription = isSetSourceDescription();
        boolean that_present_sourceDescription = thatRelatedContentSourcePreference.isSetSourceDescription();
        if ((this_present_sourceDescription || that_present_sourceDescription) && (!this_present_sourceDescription || !that_present_sourceDescription || !this.sourceDescription.equals(thatRelatedContentSourcePreference.sourceDescription))) {
            return false;
        }
        boolean this_present_sourceType = isSetSourceType();
        boolean that_present_sourceType = thatRelatedContentSourcePreference.isSetSourceType();
        if ((this_present_sourceType || that_present_sourceType) && (!this_present_sourceType || !that_present_sourceType || !this.sourceType.equals(thatRelatedContentSourcePreference.sourceType))) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes to 0, which keeps hashCode consistent with equals but puts all
     * instances in one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getFaviconUrl() {
        return this.faviconUrl;
    }

    public String getSourceDescription() {
        return this.sourceDescription;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public RelatedContentSourceType getSourceType() {
        return this.sourceType;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    /**
     * Returns the stored flag whether or not it is marked set; isSetActivated tells the two cases
     * apart.
     */
    public boolean isActivated() {
        return this.activated;
    }

    public boolean isSetActivated() {
        return this.issetVector[0];
    }

    public boolean isSetFaviconUrl() {
        return this.faviconUrl != null;
    }

    public boolean isSetSourceDescription() {
        return this.sourceDescription != null;
    }

    public boolean isSetSourceId() {
        return this.sourceId != null;
    }

    public boolean isSetSourceName() {
        return this.sourceName != null;
    }

    public boolean isSetSourceType() {
        return this.sourceType != null;
    }

    public boolean isSetSourceUrl() {
        return this.sourceUrl != null;
    }

    /**
     * Loops over field headers until the stop type 0. A field is stored only when its id and
     * expected type both match: 11 (string) for ids 1 and 3 to 6, 2 (bool) for id 2, and 8 (i32)
     * for id 7. Anything else is skipped, with Integer.MAX_VALUE as the nesting limit, so the
     * stream stays aligned. Fields absent from the stream keep their previous values.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b != 0) {
                switch (field.id) {
                    case 1:
                        if (b == 11) {
                            this.sourceId = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (b == 2) {
                            this.activated = iprot.readBool();
                            // Marks activated present so that write and equals treat a decoded
                            // false as a real value.
                            setActivatedIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (b == 11) {
                            this.sourceName = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (b == 11) {
                            this.sourceUrl = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 5:
                        if (b == 11) {
                            this.faviconUrl = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 6:
                        if (b == 11) {
                            this.sourceDescription = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    case 7:
                        if (b == 8) {
                            // The wire integer is turned into the enum through findByValue; if
                            // that yields null, the field counts as absent and write leaves it
                            // out.
                            this.sourceType = RelatedContentSourceType.findByValue(iprot.readI32());
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                            break;
                        }
                    // Unknown ids are skipped whole, keeping the reader aligned on the next field
                    // header.
                    default:
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Sets the value and marks it present. For example, setActivated(false) makes isSetActivated
     * true, so write sends field 2 as byte 0.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
        setActivatedIsSet(true);
    }

    /**
     * Only flips the presence flag and keeps the stored boolean, so clearing and then re-marking
     * brings back the old value.
     */
    public void setActivatedIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    /**
     * False clears the string; true does nothing, as presence follows from a non-null value and
     * there is none to restore.
     */
    public void setFaviconUrlIsSet(boolean value) {
        if (!value) {
            this.faviconUrl = null;
        }
    }

    public void setSourceDescription(String sourceDescription) {
        this.sourceDescription = sourceDescription;
    }

    public void setSourceDescriptionIsSet(boolean value) {
        if (!value) {
            this.sourceDescription = null;
        }
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceIdIsSet(boolean value) {
        if (!value) {
            this.sourceId = null;
        }
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceNameIsSet(boolean value) {
        if (!value) {
            this.sourceName = null;
        }
    }

    public void setSourceType(RelatedContentSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceTypeIsSet(boolean value) {
        if (!value) {
            this.sourceType = null;
        }
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSourceUrlIsSet(boolean value) {
        if (!value) {
            this.sourceUrl = null;
        }
    }

    /**
     * Requires a non-null TBinaryProtocol. Writes each present field in id order 1 to 7 under its
     * descriptor header, then the zero stop byte. Absent fields are left out, not written as
     * defaults.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot != null) {
            if (isSetSourceId()) {
                oprot.writeFieldBegin(sourceIdField);
                oprot.writeString(this.sourceId);
            }
            // The bool is written as one raw byte, 1 for true and 0 for false, which is the
            // encoding TBinaryProtocol uses for booleans. Because of the cast, a protocol that is
            // not a TBinaryProtocol fails with a ClassCastException.
            if (isSetActivated()) {
                oprot.writeFieldBegin(activatedField);
                ((TBinaryProtocol) oprot).writeByte(this.activated ? (byte) 1 : 0);
            }
            if (isSetSourceName()) {
                oprot.writeFieldBegin(sourceNameField);
                oprot.writeString(this.sourceName);
            }
            if (isSetSourceUrl()) {
                oprot.writeFieldBegin(sourceUrlField);
                oprot.writeString(this.sourceUrl);
            }
            if (isSetFaviconUrl()) {
                oprot.writeFieldBegin(faviconUrlField);
                oprot.writeString(this.faviconUrl);
            }
            if (isSetSourceDescription()) {
                oprot.writeFieldBegin(sourceDescriptionField);
                oprot.writeString(this.sourceDescription);
            }
            if (isSetSourceType()) {
                oprot.writeFieldBegin(sourceTypeField);
                // The enum goes out as its integer value, the same i32 that read passes back
                // through findByValue.
                oprot.writeI32(this.sourceType.getValue());
            }
            ((TBinaryProtocol) oprot).writeByte((byte) 0);
            return;
        }
        // Reached only for a null protocol; throwing null raises a NullPointerException.
        throw null;
    }
}
