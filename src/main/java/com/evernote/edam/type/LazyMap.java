/*
 * Holds an optional set of string keys and an optional string-to-string map, and serializes them
 * as a Thrift set under id 1 and a map under id 2. Either, both or neither may be set; nothing
 * here makes them exclusive. A field is set when it is non-null, and the add and put helpers
 * create an empty HashSet or HashMap on first use. equals and hashCode compare both fields, so an
 * unset field differs from an empty one.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Application data of a note or resource: either only its keys, or the full key-value map.
 */
public class LazyMap implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("LazyMap");
    private static final TField KEYSONLY_FIELD_DESC = new TField("keysOnly", (byte) 14, (short) 1);
    private static final TField FULLMAP_FIELD_DESC = new TField("fullMap", (byte) 13, (short) 2);

    private Set<String> keysOnly;
    private Map<String, String> fullMap;

    public LazyMap() {
    }

    public Set<String> getKeysOnly() {
        return this.keysOnly;
    }

    public void setKeysOnly(Set<String> keysOnly) {
        this.keysOnly = keysOnly;
    }

    public boolean isSetKeysOnly() {
        return this.keysOnly != null;
    }

    public void setKeysOnlyIsSet(boolean value) {
        if (!value) {
            this.keysOnly = null;
        }
    }

    /**
     * Creates the set on the first call, so the field becomes set even before the add; adding a
     * key already present leaves the size as it was.
     */
    public void addToKeysOnly(String elem) {
        if (this.keysOnly == null) {
            this.keysOnly = new HashSet<>();
        }
        this.keysOnly.add(elem);
    }

    /**
     * Gives 0 both for an unset and for an empty set; use isSetKeysOnly to tell them apart.
     */
    public int getKeysOnlySize() {
        return this.keysOnly == null ? 0 : this.keysOnly.size();
    }

    public Map<String, String> getFullMap() {
        return this.fullMap;
    }

    public void setFullMap(Map<String, String> fullMap) {
        this.fullMap = fullMap;
    }

    public boolean isSetFullMap() {
        return this.fullMap != null;
    }

    public void setFullMapIsSet(boolean value) {
        if (!value) {
            this.fullMap = null;
        }
    }

    /**
     * Creates the map on the first call; a key already present has its value replaced.
     */
    public void putToFullMap(String key, String val) {
        if (this.fullMap == null) {
            this.fullMap = new HashMap<>();
        }
        this.fullMap.put(key, val);
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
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
                    if (field.type == 14) {
                        TSet set_ = iprot.readSetBegin();
                        // Each key is read as a string; a key repeated in the stream is stored
                        // once.
                        this.keysOnly = new HashSet<String>(set_.size);
                        for (int i_ = 0; i_ < set_.size; ++i_) {
                            String e_;
                            e_ = iprot.readString();
                            this.keysOnly.add(e_);
                        }
                        iprot.readSetEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 13) {
                        TMap map_ = iprot.readMapBegin();
                        // The capacity is twice the declared count, so the map does not grow while
                        // it fills. For 6 entries the request of 12 rounds up to 16 buckets, whose
                        // resize threshold at the default load factor of 0.75 is 12, above 6. A
                        // key repeated in the stream keeps its last value.
                        this.fullMap = new HashMap<String, String>(2 * map_.size);
                        for (int i_ = 0; i_ < map_.size; ++i_) {
                            String k_;
                            String v_;
                            k_ = iprot.readString();
                            v_ = iprot.readString();
                            this.fullMap.put(k_, v_);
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
        if (isSetKeysOnly()) {
            oprot.writeFieldBegin(KEYSONLY_FIELD_DESC);
            // The set is declared with element type 11, strings, and its current size. With a
            // HashSet, as read and addToKeysOnly create, the order of keys on the wire is
            // unspecified.
            oprot.writeSetBegin(new TSet((byte) 11, this.keysOnly.size()));
            for (String e_ : this.keysOnly) {
                oprot.writeString(e_);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetFullMap()) {
            oprot.writeFieldBegin(FULLMAP_FIELD_DESC);
            // Key and value types are both 11, strings; each entry is written as key then value,
            // the order read expects.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.fullMap.size()));
            for (Map.Entry<String, String> e_ : this.fullMap.entrySet()) {
                oprot.writeString(e_.getKey());
                oprot.writeString(e_.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LazyMap)) {
            return false;
        }
        LazyMap that = (LazyMap) other;
        // Objects.equals treats two nulls as equal but null and an empty set as different, which
        // matches the isSet distinction.
        if (!java.util.Objects.equals(this.keysOnly, that.keysOnly)) {
            return false;
        }
        if (!java.util.Objects.equals(this.fullMap, that.fullMap)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike.
        return java.util.Objects.hash(this.keysOnly, this.fullMap);
    }

}
