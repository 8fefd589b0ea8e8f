package com.evernote.edam.notestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** How many notes a search finds in each notebook, by notebook guid. */
public class NoteCounts implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("NoteCounts");
    private static final TField NOTEBOOK_COUNTS_FIELD_DESC = new TField("notebookCounts", (byte) 13, (short) 1);

    private Map<String, Integer> notebookCounts;

    public NoteCounts() {
    }

    public Map<String, Integer> getNotebookCounts() {
        return this.notebookCounts;
    }

    public void setNotebookCounts(Map<String, Integer> notebookCounts) {
        this.notebookCounts = notebookCounts;
    }

    public boolean isSetNotebookCounts() {
        return this.notebookCounts != null;
    }

    public void setNotebookCountsIsSet(boolean value) {
        if (!value) {
            this.notebookCounts = null;
        }
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 13) {
                        TMap map_0 = iprot.readMapBegin();
                        this.notebookCounts = new HashMap<String, Integer>(2 * map_0.size);
                        for (int i_0 = 0; i_0 < map_0.size; ++i_0) {
                            String k_0;
                            k_0 = iprot.readString();
                            int v_0;
                            v_0 = iprot.readI32();
                            this.notebookCounts.put(k_0, v_0);
                        }
                        iprot.readMapEnd();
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

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNotebookCounts()) {
            oprot.writeFieldBegin(NOTEBOOK_COUNTS_FIELD_DESC);
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 8, this.notebookCounts.size()));
            for (Map.Entry<String, Integer> e_0 : this.notebookCounts.entrySet()) {
                oprot.writeString(e_0.getKey());
                oprot.writeI32(e_0.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
