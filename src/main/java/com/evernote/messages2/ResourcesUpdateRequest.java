/*
 * Holds two optional sets of body-hash strings, one to deactivate and one to activate, and moves
 * them to and from Thrift as set fields 1 and 2. Each set counts as present when it is non-null.
 * read builds a set when its field arrives, the add methods create one lazily, and the IsSet
 * setters can clear one. write emits only present sets, deactivation first, and equals checks the
 * two sets independently by presence and then contents.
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

public class ResourcesUpdateRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourcesUpdateRequest");

    private Set<String> activateResourcesWithBodyHashes;
    private Set<String> deactivateResourcesWithBodyHashes;

    /**
     * Field ids run opposite to declaration order: deactivation is id 1 and activation is id 2.
     * Both read and write key on these ids.
     */
    private static final TField DEACTIVATE_RESOURCES_FIELD_DESC = new TField("deactivateResourcesWithBodyHashes", (byte) 14, (short) 1);
    private static final TField ACTIVATE_RESOURCES_FIELD_DESC = new TField("activateResourcesWithBodyHashes", (byte) 14, (short) 2);

    /**
     * Returns false for null or another type, then checks each set in turn: both absent passes,
     * only one present fails, and both present compares contents with Set equality. For example,
     * two requests whose activation sets both hold {a} and whose deactivation sets are both null
     * are equal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ResourcesUpdateRequest))
            return false;
        if (this == that)
            return true;

        ResourcesUpdateRequest typedThat = (ResourcesUpdateRequest) that;

        boolean this_present_deactivateResourcesWithBodyHashes = this.isSetDeactivateResourcesWithBodyHashes();
        boolean that_present_deactivateResourcesWithBodyHashes = typedThat.isSetDeactivateResourcesWithBodyHashes();
        if (this_present_deactivateResourcesWithBodyHashes || that_present_deactivateResourcesWithBodyHashes) {
            if (!this_present_deactivateResourcesWithBodyHashes || !that_present_deactivateResourcesWithBodyHashes)
                return false;
            if (!this.deactivateResourcesWithBodyHashes.equals(typedThat.deactivateResourcesWithBodyHashes))
                return false;
        }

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
     * Both getters return the held sets themselves, not copies, so edits through them change what
     * write sends.
     */
    public Set<String> getActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes;
    }

    public Set<String> getDeactivateResourcesWithBodyHashes() {
        return this.deactivateResourcesWithBodyHashes;
    }

    public boolean isSetActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes != null;
    }

    public boolean isSetDeactivateResourcesWithBodyHashes() {
        return this.deactivateResourcesWithBodyHashes != null;
    }

    /**
     * Loops over field headers until the type-0 stop; each set field replaces any set already
     * held, and other ids or non-set types are skipped with no practical depth cap.
     */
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
                        // A count of 3 gives an initial capacity of 6, room for every hash without
                        // rehashing at the default load factor; a negative count makes the HashSet
                        // constructor throw, and repeated hashes end up once in the set.
                        ResourcesUpdateRequest.this.deactivateResourcesWithBodyHashes = new HashSet<String>(2 * setHeader.size);
                        for (int i = 0; i < setHeader.size; ++i) {
                            String hash;
                            hash = iprot.readString();
                            ResourcesUpdateRequest.this.deactivateResourcesWithBodyHashes.add(hash);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, __field.type,Integer.MAX_VALUE);
                    }
                    break;
                case 2:

                    if (__field.type == 14) {
                        TSet setHeader = iprot.readSetBegin();
                        // Same sizing and duplicate handling as the deactivation set, but filling
                        // the activation set from field id 2.
                        ResourcesUpdateRequest.this.activateResourcesWithBodyHashes = new HashSet<String>(2 * setHeader.size);
                        for (int i = 0; i < setHeader.size; ++i) {
                            String hash;
                            hash = iprot.readString();
                            ResourcesUpdateRequest.this.activateResourcesWithBodyHashes.add(hash);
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
     * Passing true does nothing; only false clears the set, since presence is just a non-null
     * reference.
     */
    public void setActivateResourcesWithBodyHashesIsSet(boolean value) {
        if (!value) {
            this.activateResourcesWithBodyHashes = null;
        }
    }

    public void setDeactivateResourcesWithBodyHashes(Set<String> deactivateResourcesWithBodyHashes) {
        this.deactivateResourcesWithBodyHashes = deactivateResourcesWithBodyHashes;
    }

    /**
     * As with activation, only false has an effect here.
     */
    public void setDeactivateResourcesWithBodyHashesIsSet(boolean value) {
        if (!value) {
            this.deactivateResourcesWithBodyHashes = null;
        }
    }

    /**
     * Unlike the raw-byte writers, this method uses the generic TProtocol calls for the struct,
     * field, set and stop markers, so it needs no cast to TBinaryProtocol. A null protocol still
     * ends in a NullPointerException.
     */
    public void write(TProtocol oprot) throws TException {
        if (oprot == null) throw null;

        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetDeactivateResourcesWithBodyHashes()) {
            oprot.writeFieldBegin(DEACTIVATE_RESOURCES_FIELD_DESC);
            {
                int size = this.deactivateResourcesWithBodyHashes.size();
                // set header: element type 11 (string), then the element count
                // The count written is the set's current size, so the set must not change while it
                // is being written.
                oprot.writeSetBegin(new TSet((byte) 11, size));
                for (String hash : this.deactivateResourcesWithBodyHashes) {
                    oprot.writeString(hash);
                }
                oprot.writeSetEnd();
            }
            oprot.writeFieldEnd();
        }
        // Activation follows deactivation, matching ascending field ids; an absent set writes
        // nothing, and with both sets absent only the stop marker and the struct end go out.
        if (this.isSetActivateResourcesWithBodyHashes()) {
            oprot.writeFieldBegin(ACTIVATE_RESOURCES_FIELD_DESC);
            {
                int size = this.activateResourcesWithBodyHashes.size();
                oprot.writeSetBegin(new TSet((byte) 11, size));
                for (String hash : this.activateResourcesWithBodyHashes) {
                    oprot.writeString(hash);
                }
                oprot.writeSetEnd();
            }
            oprot.writeFieldEnd();
        }

        // end-of-fields marker
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Creates an empty HashSet on first use, so adding makes the activation field present; a
     * repeated hash is not stored twice.
     */
    public void addToActivateResourcesWithBodyHashes(String item) {
        if (this.activateResourcesWithBodyHashes == null) {
            this.activateResourcesWithBodyHashes = new HashSet<String>();
        }
        this.activateResourcesWithBodyHashes.add(item);
    }

    /**
     * Same lazy creation for the deactivation set, which makes field 1 present on the first add.
     */
    public void addToDeactivateResourcesWithBodyHashes(String item) {
        if (this.deactivateResourcesWithBodyHashes == null) {
            this.deactivateResourcesWithBodyHashes = new HashSet<String>();
        }
        this.deactivateResourcesWithBodyHashes.add(item);
    }

    @Override
    public int hashCode() {
        // A constant 0 keeps hashCode consistent with equals for any contents of the two sets.
        return 0;
    }
}
