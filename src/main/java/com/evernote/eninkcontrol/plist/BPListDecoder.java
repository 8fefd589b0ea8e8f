/*
 * Parses a binary property list held in memory into PListObject values. decode reads the whole
 * input into a byte array, checks the eight-byte magic and reads the 32-byte trailer into the
 * inherited size and count fields. It then visits each offset table entry in turn, decoding
 * scalars directly and storing arrays and dictionaries as reference nodes. Because references may
 * point to objects later in the table, containers are resolved only after every object is loaded
 * and after checkAcyclic confirms no container reaches itself. readVarInt and readObjectRef read
 * at the buffer's current position, so they depend on decode having moved it to the object being
 * parsed.
 */
package com.evernote.eninkcontrol.plist;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.util.PlistDateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class BPListDecoder extends BPListBase {

    private BPListDecoder() {
    }

    public static PListObject decode(InputStream rawStream, int len, boolean isClosed) throws IOException {

        int offset = 0;
        // len counts only the bytes taken from rawStream; when isClosed is true one extra byte is
        // set at the front, so content is len + 1 long and the stream fills it from index 1.
        if (isClosed) {
            len += 1;
        }
        byte[] content = new byte[len];

        if (isClosed) {
            content[0] = 0x62;
            offset = 1;
        }
        // Reads repeat until len bytes arrive or the stream ends; a stream that ends early leaves a
        // zero tail that usually fails the magic or trailer checks.
        int filled = offset;
        while (filled < len) {
            int n = rawStream.read(content, filled, len - filled);
            if (n < 0) {
                break;
            }
            filled += n;
        }

        BPListDecoder decoder = new BPListDecoder();
        ByteBuffer ptr = ByteBuffer.wrap(content).order(ByteOrder.BIG_ENDIAN);
        int plen = content.length;
        // Eight bytes of magic plus the 32-byte trailer is the smallest size that can hold both.
        if (plen < 8 + 32) {
            throw new IOException("parseHeader: File is too short to be a binary plist.");
        }

        // === check header
        byte[] magic = EInkGlHelper.utf8Bytes("bplist00");
        if (!EInkGlHelper.regionEquals(content, 0, magic, 0, 8)) {
            throw new IOException("parseHeader: File does not start with 'bplist00' magic.");
        }

        // === get offsets etc from trailer
        ptr.position(plen - 32 + 5);
        ptr.get();

        decoder.offsetSize = ptr.get() & 0xff;
        decoder.refSize = ptr.get() & 0xff;

        long objectCount = ptr.getLong();
        long topObject = ptr.getLong();
        long offsetTableOffset = ptr.getLong();
        // These bounds keep the offset table inside the data, keep objectCount * offsetSize from
        // overflowing and make the int casts below lossless; since topObject must be below
        // objectCount, a list with zero objects is rejected.
        if (objectCount < 0 || objectCount > plen
                || offsetTableOffset < 0 || offsetTableOffset > plen
                || offsetTableOffset + objectCount * decoder.offsetSize > plen
                || topObject < 0 || topObject >= objectCount) {
            throw new IOException("parseHeader: invalid trailer values");
        }

        decoder.objectCount = (int) objectCount;
        decoder.topObject = (int) topObject;
        decoder.offsetTableOffset = (int) offsetTableOffset;

        // === load the objects
        ArrayList<Object> objectTable = new ArrayList<Object>();
        // One value is added to objectTable per pass, so table index i holds object number i,
        // which is what object references point at.
        for (int i = 0; i < decoder.objectCount; i++) {

            try {
                long pos;
                int ppp = 1;
                // Offset entries are big-endian and read by absolute index, leaving the current
                // position alone; 1- and 2-byte entries are unsigned, so offsetSize 2 with bytes
                // 0x01 0x2c gives 300.
                switch (decoder.offsetSize) {
                    case 1:
                        ppp = ptr.get(decoder.offsetTableOffset + i * decoder.offsetSize) & 0xff;
                        pos = ppp;
                        break;
                    case 2:
                        ppp = ptr.getShort(decoder.offsetTableOffset + i * decoder.offsetSize) & 0xffff;
                        pos = ppp;
                        break;
                    case 4:
                        ppp = ptr.getInt(decoder.offsetTableOffset + i * decoder.offsetSize);
                        pos = ppp;
                        break;
                    case 8:
                        pos = ptr.getLong(decoder.offsetTableOffset + i * decoder.offsetSize);
                        break;
                    default:
                        throw new IOException(String.format("parseHeader: reading int value with byteCount=%d is not supported",
                                decoder.offsetSize));
                }
                ptr.position((int) pos);
            } catch (Exception ex) {
                throw new IOException("BPListDecoder: can not set buffer position", ex);
            }

            int marker;
            try {
                marker = ptr.get() & 0xff;
            } catch (Exception ex) {
                throw new IOException("BPListDecoder: can not read bplist marker", ex);
            }

            Object value = null;
            // The marker's high nibble picks the type and its low nibble holds a size or count; a
            // count nibble of 0xf means the real count follows as an int object.
            switch (marker & 0xf0) {

                case 0x00: { // special (zero and others)
                    // 00 == null
                    // 08 == false
                    // 09 == true
                    // 0f == fill byte
                    switch (marker) {
                        case 0x00:
                            value = null;
                            break;
                        case 0x08:
                            value = Boolean.FALSE;
                            break;
                        case 0x09:
                            value = Boolean.TRUE;
                            break;
                        case 0x0f:
                            throw new IOException("parsePrimitive: illegal primitive(fill byte is not expecting here) ");
                        default:
                            throw new IOException("parsePrimitive: illegal primitive " + Integer.toBinaryString(marker & 0xf));
                    }
                }
                break;

                case 0x10: { // int
                    // The low nibble is a power of two, so 0x10 reads 1 byte and 0x13 reads 8;
                    // bytes build up big-endian, so 0x11 0x01 0x00 gives 256, stored as a Long.
                    int byteCount = 1 << (marker & 0xf);
                    if (byteCount > 8) {
                        throw new IOException("parseInt: unsupported byte count:" + byteCount);
                    }
                    long raw = 0;
                    for (int k = 0; k < byteCount; ++k) {
                        raw <<= 8;
                        raw |= ptr.get() & 0xff;
                    }
                    value = raw;
                }
                break;

                case 0x20: { // float/double
                    // 0x22 reads a 4-byte float and 0x23 an 8-byte double.
                    int byteCount = 1 << (marker & 0xf);
                    switch (byteCount) {
                        case 4:
                            value = ptr.getFloat();
                            break;
                        case 8:
                            value = ptr.getDouble();
                            break;
                        default:
                            throw new IOException("parseReal: unsupported byte count:" + byteCount);
                    }
                }
                break;

                case 0x30: { // time
                    if (marker == 0x33) {
                        // Only the 8-byte form is accepted, and the double is handed to
                        // PlistDateUtils to become the stored value.
                        value = PlistDateUtils.dateFromDouble(ptr.getDouble());
                    } else {
                        throw new IOException("parseObjectTable: illegal marker " + Integer.toBinaryString(marker));
                    }
                }
                break;

                case 0x40: { // data
                    int bytesLen = marker & 0xf;
                    if (bytesLen == 0xf) {
                        bytesLen = decoder.readVarInt(ptr);
                    }
                    // The length is checked before allocation, so a declared length larger than
                    // the remaining data fails as IOException instead of allocating.
                    checkLength(ptr, bytesLen, 1);
                    byte[] data = new byte[bytesLen];
                    value = data;
                    ptr.get(data);
                }
                break;

                case 0x50: { // ascii string
                    int strlen = marker & 0xf;
                    if (strlen == 0xf) {
                        strlen = decoder.readVarInt(ptr);
                    }
                    checkLength(ptr, strlen, 1);
                    byte[] asciiBytes = new byte[strlen];
                    ptr.get(asciiBytes);
                    value = new String(asciiBytes, "ASCII");
                }
                break;

                case 0x60: { // unicode string
                    int strlen = marker & 0xf;
                    if (strlen == 0xf) {
                        strlen = decoder.readVarInt(ptr);
                    }
                    // The count is in UTF-16 code units of two bytes each, read big-endian through
                    // the buffer's byte order.
                    checkLength(ptr, strlen, 2);
                    char[] utf16 = new char[strlen];
                    for (int k = 0; k < utf16.length; k++) {
                        utf16[k] = ptr.getChar();
                    }
                    value = new String(utf16);
                }
                break;

                case 0x80: { // uid
                    System.out.println("uid " + ((marker & 0xf) + 1));
                    throw new IOException("parseObjectTable: illegal marker (uid not yet supported )" + Integer.toBinaryString(marker));
                }

                case 0xa0: {// array
                    int arrayLen = marker & 0xf;
                    if (arrayLen == 0xf) {
                        arrayLen = decoder.readVarInt(ptr);
                    }
                    // Containers keep only child indices; a ref may point to an object not yet
                    // parsed, so resolving must wait until the table is full.
                    checkLength(ptr, arrayLen, decoder.refSize);
                    BPListArrayNode arr = new BPListArrayNode(arrayLen);
                    value = arr;
                    for (int k = 0; k < arrayLen; ++k) {
                        arr.objectRefs[k] = decoder.readObjectRef(ptr);
                    }
                }
                break;

                case 0xc0: { // some set; not implemented
                    throw new IOException("parseObjectTable: illegal marker (SET is not implemented) " + Integer.toBinaryString(marker));
                }

                case 0xd0: { // dict
                    int dictLen = marker & 0xf;
                    if (dictLen == 0xf) {
                        dictLen = decoder.readVarInt(ptr);
                    }
                    // Each entry has a key ref and a value ref, so three entries with refSize 2
                    // need 12 bytes; all key refs come before all value refs.
                    checkLength(ptr, dictLen, 2 * decoder.refSize);
                    BPListDictNode dict = new BPListDictNode(dictLen);
                    value = dict;
                    for (int k = 0; k < dictLen; ++k) {
                        dict.keyRefs[k] = decoder.readObjectRef(ptr);
                    }
                    for (int k = 0; k < dictLen; ++k) {
                        dict.valueRefs[k] = decoder.readObjectRef(ptr);
                    }
                }
                break;
                default: {
                    throw new IOException("parseObjectTable: illegal marker " + Integer.toBinaryString(marker));
                }
            }

            // A null marker adds null, which keeps the table indices aligned.
            objectTable.add(value);
        }

        // === return the top object
        checkAcyclic(objectTable, decoder.topObject);
        Object value = objectTable.get(decoder.topObject);
        if (value instanceof Expandable) {
            value = ((Expandable) value).resolve(objectTable);
        } else if (!(value instanceof PListObject)) {
            value = new PlistWrapper(value);
        }
        return (PListObject) value;
    }

    private static void checkLength(ByteBuffer ptr, int count, int unitSize) throws IOException {
        // The product is taken as a long so a large count cannot overflow past the check; ten refs
        // of 4 bytes need 40 remaining bytes.
        if (count < 0 || (long) count * unitSize > ptr.remaining()) {
            throw new IOException("BPListDecoder: object length exceeds data size: " + count);
        }
    }

    /**
     * Only dictionary values are followed; keys are cast to String by resolve and never resolved,
     * so they cannot close a cycle.
     */
    private static int[] childRefs(Object v) {
        if (v instanceof BPListArrayNode) {
            return ((BPListArrayNode) v).objectRefs;
        }
        if (v instanceof BPListDictNode) {
            return ((BPListDictNode) v).valueRefs;
        }
        return null;
    }

    /**
     * Iterative depth-first walk from root: state 0 is unvisited, 1 is on the current path and 2
     * is finished. Meeting a state-1 node means a path leads back to it; finished nodes are
     * skipped, so shared subtrees pass and each node is pushed at most once, which keeps the stack
     * within n entries.
     */
    private static void checkAcyclic(ArrayList<Object> objectTable, int root) throws IOException {
        int n = objectTable.size();
        byte[] state = new byte[n];
        int[] stackNode = new int[n];
        int[] stackChild = new int[n];
        int top = 0;
        stackNode[0] = root;
        stackChild[0] = 0;
        state[root] = 1;
        while (top >= 0) {
            int node = stackNode[top];
            int[] refs = childRefs(objectTable.get(node));
            // stackChild holds the next child to visit for each frame, so a frame picks up where
            // it left off after each child is finished.
            if (refs != null && stackChild[top] < refs.length) {
                int child = refs[stackChild[top]++];
                // For A referencing B and B referencing A, B finds A still at state 1 and the walk
                // throws.
                if (state[child] == 1) {
                    throw new IOException("BPListDecoder: cyclic object reference");
                }
                if (state[child] == 0) {
                    state[child] = 1;
                    top++;
                    stackNode[top] = child;
                    stackChild[top] = 0;
                }
            } else {
                state[node] = 2;
                top--;
            }
        }
    }

    /**
     * Reads a count written as an int object, so 0x10 0x14 gives 20 and 0x11 0x01 0x00 gives 256;
     * the bytes build up in an int, and a result that ends up negative is rejected.
     */
    private int readVarInt(ByteBuffer ptr) throws IOException {
        int vlos = ptr.get() & 0xff;

        if (((vlos & 0xf0) >> 4) != 1) {
            throw new IOException("variableLengthInt: Illegal marker " + Integer.toBinaryString(vlos));
        }
        int byteCount = 1 << (vlos & 0xf);

        int value = 0;
        for (int k = 0; k < byteCount; ++k) {
            value <<= 8;
            value |= ptr.get() & 0xff;
        }
        if (value < 0) {
            throw new IOException("variableLengthInt: negative length " + value);
        }
        return value;
    }

    /**
     * Reads one reference of refSize bytes at the current position and advances past it; 1- and
     * 2-byte refs are unsigned, and the objectCount check keeps later table lookups in range.
     */
    int readObjectRef(ByteBuffer ptr) throws IOException {
        int ref;
        switch (refSize) {
            case 1:
                ref = ptr.get() & 0xff;
                break;
            case 2:
                ref = ptr.getShort() & 0xffff;
                break;
            case 4:
                ref = ptr.getInt();
                break;
            default:
                throw new IOException(String.format("parseHeader: reading objectRef value with size=%d is not supported", refSize));
        }
        if (ref < 0 || ref >= objectCount) {
            throw new IOException("parseObjectTable: object reference out of range: " + ref);
        }
        return ref;
    }
}
