/*
 * Holds an optional placement, priority and html and moves them to and from a Thrift protocol.
 * write emits only the non-null fields, then a stop marker, and read fills fields by id and type
 * until it meets that stop. The enum fields travel as their int values and are mapped back through
 * findByValue, so a number with no constant reads as null. The copy constructor, equals and
 * compareTo all work field by field, in the order placement, priority, html.
 */
package com.evernote.inappmessage;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.io.Serializable;

/**
 * The comm engine's request to show a message: where (placement), how urgently (priority) and
 * what (html). Unset fields are null and are left out when writing.
 */
public class ShowRequest implements Serializable, Comparable<ShowRequest> {
    private static final TStruct STRUCT_DESC = new TStruct("ShowRequest");
    /**
     * Type byte 8 is Thrift's i32 and 11 its string; the ids 1 to 3 and these types must match the
     * checks in read.
     */
    private static final TField PLACEMENT_FIELD_DESC = new TField("placement", (byte) 8, (short) 1);
    private static final TField PRIORITY_FIELD_DESC = new TField("priority", (byte) 8, (short) 2);
    private static final TField HTML_FIELD_DESC = new TField("html", (byte) 11, (short) 3);

    private Placement placement;
    private Priority priority;
    private String html;

    public ShowRequest() {}

    public ShowRequest(ShowRequest other) {
        // Enum constants and Strings are immutable, so sharing the references leaves the copy
        // independent of other.
        this.placement = other.placement;
        this.priority = other.priority;
        this.html = other.html;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop field that write ends every struct with.
            if (field.type == (byte) 0) {
                break;
            }
            // Both id and type must match, so a known id arriving with another type is skipped
            // rather than misread.
            if (field.id == 1 && field.type == (byte) 8) {
                // A number with no Placement constant leaves placement null, the same as when the
                // field is absent.
                placement = Placement.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == (byte) 8) {
                priority = Priority.findByValue(iprot.readI32());
            } else if (field.id == 3 && field.type == (byte) 11) {
                html = iprot.readString();
            } else {
                // Any field this class does not know is skipped whole, so reading continues with
                // the next field.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(placement.getValue());
            oprot.writeFieldEnd();
        }
        if (priority != null) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            oprot.writeI32(priority.getValue());
            oprot.writeFieldEnd();
        }
        if (html != null) {
            oprot.writeFieldBegin(HTML_FIELD_DESC);
            oprot.writeString(html);
            oprot.writeFieldEnd();
        }
        // Without the stop field, read's loop would not find the end of the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ShowRequest)) {
            return false;
        }
        ShowRequest other = (ShowRequest) that;
        // Enum constants are singletons, so == is enough for them; html needs equals and a null
        // check.
        return placement == other.placement && priority == other.priority
                && (html == null ? other.html == null : html.equals(other.html));
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /** Unset sorts before set; set fields compare by their values, in field order. */
    @Override
    public int compareTo(ShowRequest other) {
        // For example, a request with only html set sorts before one with placement CARD, because
        // placement is compared first and unset comes before set; set enums compare in declaration
        // order.
        int c = compareNullable(placement, other.placement);
        if (c == 0) {
            c = compareNullable(priority, other.priority);
        }
        if (c == 0) {
            c = compareNullable(html, other.html);
        }
        return c;
    }

    private static <T extends Comparable<T>> int compareNullable(T a, T b) {
        if (a == null || b == null) {
            // Boolean.compare(false, true) is negative, so a null a sorts first, and two nulls
            // give 0.
            return Boolean.compare(a != null, b != null);
        }
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        return "ShowRequest(placement:" + placement + ", priority:" + priority + ", html:" + html + ")";
    }
}
