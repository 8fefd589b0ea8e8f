/*
 * Carries a map from string keys to lists of strings, together with an update sequence number, and
 * moves both to and from a Thrift protocol stream. The map counts as present when non-null, while
 * the int number uses a one-slot flag vector; read, write and equals all go by that set state.
 * putToPreferences lets callers build the map one entry at a time without creating it first.
 */
package com.evernote.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Preferences implements Serializable {
    private static final TStruct structDesc = new TStruct("Preferences");
    private static final TField updateSequenceNumDesc = new TField("updateSequenceNum", TType.I32, (short) 1);
    private static final TField preferencesDesc = new TField("preferences", TType.MAP, (short) 2);
    /**
     * Slot 0 records whether updateSequenceNum was set, since the int default 0 cannot be told
     * apart from a real 0.
     */
    private boolean[] __isset_vector = new boolean[1];
    private Map<String, List<String>> preferences;
    private int updateSequenceNum;

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Preferences)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        Preferences that2 = (Preferences) that;
        boolean isSetUpdateSequenceNum = isSetUpdateSequenceNum();
        boolean isSetUpdateSequenceNum2 = that2.isSetUpdateSequenceNum();
        if ((isSetUpdateSequenceNum || isSetUpdateSequenceNum2) && (!isSetUpdateSequenceNum || !isSetUpdateSequenceNum2 || this.updateSequenceNum != that2.updateSequenceNum)) {
            return false;
        }
        boolean isSetPreferences = isSetPreferences();
        boolean isSetPreferences2 = that2.isSetPreferences();
        // Both absent counts as equal. When both maps exist they compare with Map.equals, so
        // entries match by key and list contents regardless of iteration order.
        if ((isSetPreferences || isSetPreferences2) && (!isSetPreferences || !isSetPreferences2 || !this.preferences.equals(that2.preferences))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public Map<String, List<String>> getPreferences() {
        return this.preferences;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public boolean isSetPreferences() {
        return this.preferences != null;
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    /**
     * Creates the map on first use, so a fresh instance becomes set after one call. Putting an
     * existing key replaces its list.
     */
    public void putToPreferences(String key, List<String> val) {
        if (this.preferences == null) {
            this.preferences = new HashMap();
        }
        this.preferences.put(key, val);
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.MAP) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        TMap _map0 = iprot.readMapBegin();
                        // Capacity is twice the announced entry count; for example, 6 entries
                        // gives 12. Any map held before is discarded, and if a key repeats in the
                        // stream the later list wins.
                        this.preferences = new HashMap(_map0.size * 2);
                        for (int _i1 = 0; _i1 < _map0.size; _i1++) {
                            // Each entry is a string key followed by a list header and that many
                            // strings. An empty list (size 0) still yields an empty ArrayList, not
                            // null.
                            String _key2 = iprot.readString();
                            TList _list4 = iprot.readListBegin();
                            ArrayList<String> _val3 = new ArrayList<>(_list4.size);
                            for (int _i5 = 0; _i5 < _list4.size; _i5++) {
                                _val3.add(iprot.readString());
                            }
                            this.preferences.put(_key2, _val3);
                        }
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setPreferences(Map<String, List<String>> preferences) {
        this.preferences = preferences;
    }

    /**
     * Passing true has no effect, since the map counts as set only once it is non-null; false
     * drops the map.
     */
    public void setPreferencesIsSet(boolean value) {
        if (!value) {
            this.preferences = null;
        }
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void write(TProtocol oprot) throws TException {
        // Fields go out as 1 then 2. An unset sequence number is omitted rather than written as 0.
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(updateSequenceNumDesc);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetPreferences()) {
            oprot.writeFieldBegin(preferencesDesc);
            // map header: key type (string), value type (list), size
            oprot.writeByte(TType.STRING);
            oprot.writeByte(TType.LIST);
            // The entry count comes from the map itself, and each value list's size is written
            // before its elements. So every list in the map must be non-null when write runs.
            oprot.writeI32(this.preferences.size());
            for (Map.Entry<String, List<String>> _iter6 : this.preferences.entrySet()) {
                oprot.writeString(_iter6.getKey());
                // list header: element type (string), size
                oprot.writeByte(TType.STRING);
                oprot.writeI32(_iter6.getValue().size());
                // Elements follow in list order, so a list of "a","b" is written as size 2
                // followed by "a" and "b".
                for (String _iter7 : _iter6.getValue()) {
                    oprot.writeString(_iter7);
                }
            }
        }
        // field stop marker
        oprot.writeByte(TType.STOP);
    }
}
