/*
 * Holds an optional set of body-hash strings and moves it to and from Thrift as set field 1 with
 * string elements. The set counts as present when it is non-null. read creates it when field 1
 * arrives, the add method creates it lazily, and the IsSet setter can clear it. write emits the
 * field only when the set is present, and equals compares presence first and then contents.
 */
package com.evernote.messages2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ResourcesCreateRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourcesCreateRequest");
    private Set<String> activateResourcesWithBodyHashes;
    private static final TField ACTIVATE_RESOURCES_FIELD_DESC = new TField("activateResourcesWithBodyHashes", (byte) 14, (short) 1);

    /**
     * Null and other types give false through the instanceof test before the identity check. Two
     * requests with no set are equal; one with a set and one without are not. When both hold sets,
     * Set equality compares contents regardless of order.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ResourcesCreateRequest))
            return false;
        if (this == that)
            return true;

        ResourcesCreateRequest typedThat = (ResourcesCreateRequest) that;

        boolean this_present_activateResourcesWithBodyHashes = this.isSetActivateResourcesWithBodyHashes();
        boolean that_present_activateResourcesWithBodyHashes = typedThat.isSetActivateResourcesWithBodyHashes();
        if (this_present_activateResourcesWithBodyHashes || that_present_activateResourcesWithBodyHashes) {
            if (!this_present_activateResourcesWithBodyHashes || !that_present_activateResourcesWithBodyHashes)
                return false;
            if (!this.activateResourcesWithBodyHashes.equals(typedThat.activateResourcesWithBodyHashes))
                return false;
        }

        return true;
    }

    /**
     * Returns the held set itself, so changes made through it show up in later writes and in
     * equals.
     */
    public Set<String> getActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes;
    }

    public boolean isSetActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes != null;
    }

    public void read(TProtocol iprot) throws TException {
        TField __field;
        iprot.readStructBegin();
        while (true) {
            __field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (__field.type == 0) {
                break;
            }
            switch (__field.id) {
                case 1:

                    // type 14 is a set
                    if (__field.type == 14) {
                        TSet setHeader = iprot.readSetBegin();
                        // Capacity is twice the announced count: for example, 5 hashes give 10,
                        // which stays under the default load factor so the set never rehashes
                        // while filling. A negative count makes the HashSet constructor throw
                        // IllegalArgumentException, and duplicate strings in the stream collapse
                        // into one entry.
                        ResourcesCreateRequest.this.activateResourcesWithBodyHashes = new HashSet<String>(2 * setHeader.size);
                        for (int i = 0; i < setHeader.size; ++i) {
                            String hash;
                            hash = iprot.readString();
                            ResourcesCreateRequest.this.activateResourcesWithBodyHashes.add(hash);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setActivateResourcesWithBodyHashes(Set<String> activateResourcesWithBodyHashes) {
        this.activateResourcesWithBodyHashes = activateResourcesWithBodyHashes;
    }

    /**
     * Passing true does nothing; only false has an effect, because presence is simply a non-null
     * set.
     */
    public void setActivateResourcesWithBodyHashesIsSet(boolean value) {
        if (!value) {
            this.activateResourcesWithBodyHashes = null;
        }
    }

    public void write(TProtocol oprot) throws TException {
        // A null protocol ends here in a NullPointerException.
        if (oprot == null) throw null;

        if (this.isSetActivateResourcesWithBodyHashes()) {
            oprot.writeFieldBegin(ACTIVATE_RESOURCES_FIELD_DESC);
            {
                int size = this.activateResourcesWithBodyHashes.size();
                // The set header is written as raw bytes through a TBinaryProtocol cast rather
                // than writeSetBegin, so oprot must be a TBinaryProtocol or the cast throws
                // ClassCastException.
                TBinaryProtocol writer = (TBinaryProtocol) oprot;
                // set header: element type 11 (string), then the element count
                writer.writeByte((byte) 11);
                // The count comes from the set's size before the loop, so it matches the number of
                // strings written only if the set does not change during the write.
                writer.writeI32(size);
                for (String hash : this.activateResourcesWithBodyHashes) {
                    oprot.writeString(hash);
                }
            }
        }

        // end-of-fields marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Creates an empty HashSet on first use, so adding to an absent set makes the field present;
     * adding a hash already held leaves the set unchanged.
     */
    public void addToActivateResourcesWithBodyHashes(String item) {
        if (this.activateResourcesWithBodyHashes == null) {
            this.activateResourcesWithBodyHashes = new HashSet<String>();
        }
        this.activateResourcesWithBodyHashes.add(item);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which keeps hashCode consistent with equals whatever the set
        // holds.
        return 0;
    }
}
