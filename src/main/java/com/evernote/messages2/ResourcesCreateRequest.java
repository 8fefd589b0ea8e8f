package com.evernote.messages2;

import com.evernote.s0.c;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TProtocol;
import com.evernote.s0.g.TProtocolUtil;
import com.evernote.s0.g.TSet;
import com.evernote.s0.g.TStruct;
import com.evernote.s0.g.a;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Request carrying an optional set of body hashes; null means the field is unset and is not
 * written.
 */
public class ResourcesCreateRequest implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("ResourcesCreateRequest");
    private Set<String> activateResourcesWithBodyHashes;
    private static final TField ACTIVATE_RESOURCES_FIELD_DESC = new TField("activateResourcesWithBodyHashes", (byte) 14, (short) 1);

    /**
     * Two requests match when both leave the set unset, or both hold equal sets; an empty set
     * differs from an unset one.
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

    public Set<String> getActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes;
    }

    public boolean isSetActivateResourcesWithBodyHashes() {
        return this.activateResourcesWithBodyHashes != null;
    }

    /**
     * Unknown ids and a field 1 of a type other than set are skipped; the set is replaced, not
     * merged, on each read.
     */
    public void read(TProtocol iprot) throws c {
        TField __field;
        iprot.p();
        while (true) {
            __field = iprot.f();
            // type 0 marks the end of the struct
            if (__field.b == 0) {
                break;
            }
            switch (__field.c) {
                case 1:

                    // type 14 is a set
                    if (__field.b == 14) {
                        TSet setHeader = iprot.n();
                        // Capacity is twice the announced count, e.g. 8 for 4 hashes, so the set
                        // fills without rehashing.
                        ResourcesCreateRequest.this.activateResourcesWithBodyHashes = new HashSet<String>(2 * setHeader.b);
                        for (int i = 0; i < setHeader.b; ++i) {
                            String hash;
                            hash = iprot.o();
                            // Duplicate hashes in the stream collapse into one entry.
                            ResourcesCreateRequest.this.activateResourcesWithBodyHashes.add(hash);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, __field.b,Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.b,Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setActivateResourcesWithBodyHashes(Set<String> activateResourcesWithBodyHashes) {
        this.activateResourcesWithBodyHashes = activateResourcesWithBodyHashes;
    }

    /**
     * Passing true changes nothing; only false clears the field.
     */
    public void setActivateResourcesWithBodyHashesIsSet(boolean value) {
        if (!value) {
            this.activateResourcesWithBodyHashes = null;
        }
    }

    /**
     * The element count comes from the set's size, so it always matches the number of strings
     * written after it.
     */
    public void write(TProtocol oprot) throws c {
        if (oprot == null) throw null;

        if (this.isSetActivateResourcesWithBodyHashes()) {
            oprot.writeFieldBegin(ACTIVATE_RESOURCES_FIELD_DESC);
            {
                int size = this.activateResourcesWithBodyHashes.size();
                a writer = (a) oprot;
                // set header: element type 11 (string), then the element count
                writer.r((byte) 11);
                writer.v(size);
                for (String hash : this.activateResourcesWithBodyHashes) {
                    oprot.writeString(hash);
                }
            }
        }

        // end-of-fields marker
        ((a) oprot).r((byte) 0);
    }

    /**
     * Creates the set on first use, so adding marks the field as set.
     */
    public void addToActivateResourcesWithBodyHashes(String item) {
        if (this.activateResourcesWithBodyHashes == null) {
            this.activateResourcesWithBodyHashes = new HashSet<String>();
        }
        this.activateResourcesWithBodyHashes.add(item);
    }

    /**
     * Every instance hashes to 0, which is consistent with equals but puts all instances in one
     * hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
