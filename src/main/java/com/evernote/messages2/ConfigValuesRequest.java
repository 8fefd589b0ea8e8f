/*
 * Carries a set of string keys and moves it to and from Thrift binary form as set field 1. The set
 * is created lazily by addToKeys or replaced whole by setKeys and read. Its presence is tracked by
 * nullness alone, and write and equals both rely on that.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ConfigValuesRequest implements Serializable {
    private static final TField keysFieldDesc;
    private static final TStruct structDesc;
    private Set<String> keys;

    static {
        TStruct tStruct = new TStruct("ConfigValuesRequest");
        structDesc = tStruct;
        keysFieldDesc = new TField("keys", (byte) 14, (short) 1);
    }

    /**
     * The set is created on first use, so a null set becomes a one-element set. Adding a key that
     * is already present changes nothing, because HashSet ignores duplicates.
     */
    public void addToKeys(String elem) {
        if (this.keys == null) {
            this.keys = new HashSet<>();
        }
        this.keys.add(elem);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigValuesRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ConfigValuesRequest configValuesRequest = (ConfigValuesRequest) obj;
        boolean isSetKeys = isSetKeys();
        boolean isSetKeys2 = configValuesRequest.isSetKeys();
        // Equal when neither side has a set, or when both have sets with the same members. A null
        // set and an empty set are not equal, since an empty set still counts as set.
        return !(isSetKeys || isSetKeys2) || (isSetKeys && isSetKeys2 && this.keys.equals(configValuesRequest.keys));
    }

    /**
     * Returns the stored set itself, so changes the caller makes to it show up in later writes.
     */
    public Set<String> getKeys() {
        return this.keys;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetKeys() {
        return this.keys != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            // type 0 marks the end of the struct
            if (type == 0) {
                return;
            }
            if (field.id != 1) {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            } else if (type == 14) {
                // The set header carries the element count, and the capacity is twice that count;
                // for example, 3 keys give an initial capacity of 6. A negative count from the
                // stream makes the HashSet constructor throw IllegalArgumentException.
                TSet tSet = tProtocol.readSetBegin();
                this.keys = new HashSet<>(tSet.size * 2);
                for (int i = 0; i < tSet.size; i++) {
                    this.keys.add(tProtocol.readString());
                }
            } else {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Keeps a reference to the caller's set; passing null marks the field unset.
     */
    public void setKeys(Set<String> set) {
        this.keys = set;
    }

    /**
     * Only false acts, and it clears the set; true is ignored.
     */
    public void setKeysIsSet(boolean value) {
        if (value) {
            return;
        }
        this.keys = null;
    }

    public void write(TProtocol tProtocol) throws TException {
        TBinaryProtocol tProtocolWriter = (TBinaryProtocol) tProtocol;
        if (tProtocolWriter == null) {
            throw null;
        }
        if (isSetKeys()) {
            tProtocol.writeFieldBegin(keysFieldDesc);
            // set header: element type (string), then size
            tProtocolWriter.writeByte((byte) 11);
            // The size is taken when the header is written, and the loop then emits that many
            // strings, so the set must not change while write runs.
            tProtocolWriter.writeI32(this.keys.size());
            for (String str : this.keys) {
                tProtocol.writeString(str);
            }
        }
        // field stop
        tProtocolWriter.writeByte((byte) 0);
    }
}
