/*
 * Serialises a PListObject tree into the binary property list layout: an eight-byte bplist00
 * header, the encoded objects, an offset table and a 32-byte trailer. The constructor flattens the
 * tree into objects, giving each node an index that containers use as a reference, and picks the
 * reference width from the highest index. write then encodes each object in index order, records
 * where each one starts, and writes those offsets at the narrowest width that holds the largest,
 * followed by the trailer. The first object added is the root, so its index is 0.
 */
package com.evernote.eninkcontrol.plist;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.util.PlistDateUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BinaryPlistWriter extends BPListBase {
    /**
     * Flattened objects in index order; a position in this list is the reference number other
     * objects use and also the order objects are written in.
     */
    ArrayList<Object> objects = new ArrayList<Object>();
    /**
     * Maps scalar values already added to their index so equal scalars share one entry; it is
     * consulted only while the constructor flattens the tree.
     */
    Map<Object,Integer> objectIndex = new HashMap<Object,Integer>();
    
    /**
     * Adds obj and everything it contains, returning obj's index. Numbers are normalised first: a
     * Double equal to its long value becomes a Long (2.0 becomes 2), one that survives a float
     * round trip becomes a Float (0.5), otherwise it stays a Double (0.1); a whole Float becomes a
     * Long, and Byte, Short and Integer become Long.
     */
    private int addObject(Object obj) {
        if (obj instanceof Number){
            Number n = (Number)obj;
            if (!(obj instanceof Long)){
                long lv = n.longValue();
                if (obj instanceof Double){
                    double dv = n.doubleValue();
                    if (dv == lv){
                        obj = lv;
                    }
                    else if (dv == n.floatValue()){
                        obj = (float)dv;
                    }
                }
                else if (obj instanceof Float){
                    float fv = n.floatValue();
                    if (fv == lv)
                        obj = lv;
                }
                else if (obj instanceof Byte){
                    // Widening keeps the sign, so Byte -1 stays -1.
                    obj = n.longValue();
                }
                else if (obj instanceof Short){
                    obj = n.longValue();
                }
                else if (obj instanceof Integer) {
                    // Integer -1 stays -1 here, which writeInteger then stores as a
                    // one-byte marker plus eight bytes.
                    obj = n.longValue();
                }
            }
        } else {
            if (obj instanceof PlistWrapper)
                return this.addObject(((PlistWrapper)obj).value);
            else if (obj instanceof PListDictionary) {
                PListDictionary dict =  (PListDictionary)obj;
                Set<String> keys = dict.map.keySet();
                BPListDictNode node = new BPListDictNode(keys.size());
                // The node is added before its children, so a parent's index is lower than its
                // children's, and each dictionary gets a fresh node rather than a shared one.
                objects.add(node);
                int nodeNum = objects.size() -1;
                int i=0;
                // All keys are added first, then all values, walking the same key set twice so
                // keyRefs[i] and valueRefs[i] pair up by position.
                for (String key: keys){
                    node.keyRefs[i++] = addObject(key);
                }
                i=0;
                for (String key: keys){
                    Object valueObj = dict.map.get(key);
                    node.valueRefs[i++] = addObject(valueObj);
                }
                return nodeNum;
            }
            else if (obj instanceof PListArray){
                PListArray array = (PListArray)obj;
                int j=0;
                BPListArrayNode node = new BPListArrayNode(array.size());
                objects.add(node);
                int nodeNum = objects.size() -1;                
                for (Object inObj: array){
                    node.objectRefs[j++]=addObject(inObj);
                }
                return nodeNum;
            }
        }
            
        // Scalars are matched by equals, so adding the string "a" twice returns the first index
        // both times.
        Integer i = objectIndex.get(obj);
        if (i == null) {
            objectIndex.put(obj, objects.size());
            objects.add(obj);
            return objects.size()-1;
        } else
            return i;
    }    
    
    public static boolean write(PListObject obj, OutputStream stream) throws IOException {
        BinaryPlistWriter writer = new BinaryPlistWriter(obj);
        DataOutputStream dos = new DataOutputStream(stream); // for multi-byte writing in network order
        
        int count = writer.objects.size();
        int[] offsets = new int[count];
        
        // These eight header bytes are why the first object's offset is 8.
        dos.write(EInkGlHelper.utf8Bytes("bplist00"));
        
        // Serves as a running byte position while objects are written; after the loop it holds the
        // offset table's start, which the trailer records.
        writer.offsetTableOffset = 8;
        int i=0;

        for (Object object: writer.objects){            
            offsets[i++] = writer.offsetTableOffset;
            // Example: a root string "hi" writes marker 0x52 and two bytes, so offsets is {8} and
            // the table starts at 11.
            writer.offsetTableOffset += writer.writeObject(object, dos);
        }
        
        int maxOffset;
        if (i>0)
            maxOffset = offsets[i-1];
        else 
            maxOffset = 8;
        // The last object starts at the largest offset, so its width fits every entry; widths
        // follow signed ranges, so 127 needs one byte and 128 needs two.
        writer.offsetSize = BinaryPlistWriter.refSizeFor(maxOffset);
        writer.objectCount = writer.objects.size();
        // The root is always object 0.
        writer.topObject = 0;
        
        switch (writer.offsetSize){
            case 1:
                for (i=0;i< count;i++)
                    dos.writeByte(offsets[i]);
                break;
            case 2:
                for (i=0;i< count;i++)
                    dos.writeShort(offsets[i]);
                break;
            case 4:
                for (i=0;i< count;i++)
                    dos.writeInt(offsets[i]);
                break;
            case 8:
                for (i=0;i< count;i++)
                    dos.writeLong(offsets[i]);
                break;
            default:
                //THIS SHOULD NEVER HAPPEN
        }
        
        //Write Trailer
        dos.writeInt(0);
        // With the int above, six zero bytes lead the trailer, followed by the two width bytes and
        // three eight-byte fields, 32 bytes in all.
        dos.writeShort(0);
        dos.writeByte(writer.offsetSize);
        dos.writeByte(writer.refSize);
        dos.writeLong(writer.objectCount);
        dos.writeLong(writer.topObject);
        dos.writeLong(writer.offsetTableOffset);
                
        dos.flush();
        
        return true;        
    }
    
    // write() methods return number of bytes written 
    // stream == null means just return "size of object" without writting data.
    // Marker bytes follow the binary plist format.
    private int writeObject(Object obj, DataOutputStream os) throws IOException{
        // Null is written as the single byte 0x00, and booleans as 0x08 for false or 0x09 for
        // true.
        if (obj == null){
            if (os != null)
                os.writeByte(0x00);
            return 1;
        }
        if (obj instanceof Boolean){
            if (os != null)
                os.writeByte((((Boolean)obj).booleanValue())?0x09:0x08);
            return 1;
        }

        // Every Long, including those addObject made from Byte, Short, Integer or whole floating
        // values, takes this branch and gets the smallest integer encoding writeInteger allows.
        if (obj instanceof Long){
            return writeInteger((Long) obj, os);
        }
        if (obj instanceof Short){
            if (os != null) {
                os.writeByte(0x11);
                os.writeShort(((Short) obj).shortValue());
            }
            return 3;
        }
        if (obj instanceof Integer){
            if (os != null) {
                os.writeByte(0x12);
                os.writeInt((Integer) obj);
            }
            return 5;
        }        
        if (obj instanceof Long){
            if (os != null) {
                os.writeByte(0x13);
                os.writeLong((Long) obj);
            }
            return 9;
        }
        // Floats are written as four big-endian bytes after marker 0x22, doubles as eight after
        // 0x23.
        if (obj instanceof Float){
            if (os != null) {
                os.writeByte(0x22);
                os.writeFloat((Float) obj);
            }
            return 5;
        }
        if (obj instanceof Double){
            if (os != null) {
                os.writeByte(0x23);
                os.writeDouble((Double) obj);
            }
            return 9;
        }
        if (obj instanceof Date) {
            if (os != null) {
                os.writeByte(0x33);
                // Dates are stored as the double PlistDateUtils returns, after marker 0x33.
                os.writeDouble(PlistDateUtils.dateToDouble((Date) obj));
            }
            return 9;
        }
        
        if (obj instanceof byte[]){
            byte[] data = (byte[]) obj;
            int byteSize = data.length;
            // Byte arrays: marker 0x40 with the length, then the raw bytes; 20 bytes give 0x4F,
            // 0x10, 0x14 and the data, 23 bytes in all.
            int totalBytes = writeHeader(0x40, byteSize, os);
            if (os != null) {
                os.write(data);
            }
            return totalBytes + byteSize;
        }
        if (obj instanceof String){
            String strObj = (String)obj;
            boolean ascii = true;
            int strLen = strObj.length();
            for (int i = 0; i < strLen; i++) {
                char c = strObj.charAt(i);
                // A char can never be below 0, so only values above 127 force UTF-16.
                if (c < 0 || c > 127) {
                    ascii = false;
                    break;                    
                }                                                
            }
                        
            // ASCII strings use marker 0x50 and one byte per char; others use 0x60 and writeChars,
            // two big-endian bytes per char, with the length counting UTF-16 units, so "é" is 0x61
            // plus two bytes.
            int totalBytes = writeHeader(ascii?0x50:0x60, strLen, os);
            if (ascii) {
                if (os != null) {
                    os.writeBytes((String) obj);
                }
                return totalBytes + strLen;
            }
            else {
                if (os != null) {
                    os.writeChars(strObj);
                }
                return totalBytes + strLen*2;
            }
        }        
            
        int objectRefs[];
        if (obj instanceof BPListArrayNode){
            BPListArrayNode arrayNode = (BPListArrayNode)obj;
            objectRefs = arrayNode.objectRefs;
            int arrayCount = objectRefs.length;
            // Arrays: marker 0xA0 with the element count, then one reference of refSize bytes per
            // element; three elements at refSize 1 take 4 bytes.
            int totalBytes = writeHeader(0xA0, arrayCount, os);
            // refSize is fixed by the constructor before write calls this, so every container uses
            // the same reference width.
            switch (refSize)
            {
                case 1:
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeByte(oi);
                        }
                    }
                    break;
                case 2:
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeShort(oi);
                        }
                    }
                    break;
                case 4:
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeInt(oi);
                        }
                    }
                    break;
                default:
                    throw new PlistException("writeFlatten: unsupported objectRefSize: "+refSize);
            }
            return totalBytes + arrayCount*refSize;
        }
        if (obj instanceof BPListDictNode){
            BPListDictNode dictNode = (BPListDictNode)obj;
            int dictCount = dictNode.valueRefs.length;
            // Dictionaries: marker 0xD0 with the entry count, then all key references followed by
            // all value references, so two entries at refSize 2 take 1 + 8 bytes.
            int totalBytes = writeHeader(0xD0, dictCount, os);
            switch (refSize)                     
            {
                case 1:
                    objectRefs = dictNode.keyRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeByte(oi);
                        }
                    }
                    objectRefs = dictNode.valueRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeByte(oi);
                        }
                    }
                    break;
                case 2:
                    objectRefs = dictNode.keyRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeShort(oi);
                        }
                    }
                    objectRefs = dictNode.valueRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeShort(oi);
                        }
                    }
                    break;
                case 4:
                    objectRefs = dictNode.keyRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeInt(oi);
                        }
                    }
                    objectRefs = dictNode.valueRefs;
                    for (int oi: objectRefs){
                        if (os != null) {
                            os.writeInt(oi);
                        }
                    }
                    break;
                default:
                    throw new PlistException("writeFlatten: unsupported objectRefSize: "+refSize);                
            }
            return totalBytes + dictCount*refSize*2;            
        }
        else
            throw new PlistException("getFlattenSize(): non-allowed object class:"+obj.getClass().getName());
    }

    /**
     * Picks the narrowest encoding: negatives and values above 0xFFFFFFFF take marker 0x13 and
     * eight bytes, others take 0x10, 0x11 or 0x12 with one, two or four bytes. Example: 300 is
     * below 0x10000, so it becomes 0x11, 0x01, 0x2C, 3 bytes.
     */
    private static int writeInteger(long numValue, DataOutputStream os) throws IOException {
        if ((numValue < 0) || (numValue > 0xFFFFFFFFL))
        {
            if (os != null) {
                os.writeByte(0x13);
                os.writeLong(numValue);
            }
            return 9;
        }
        else if (numValue < 0x100)        //UInt8-bytes
        {
            if (os != null) {
                os.writeByte(0x10);
                os.writeByte((byte) numValue);
            }
            return 2;
        }
        else if (numValue < 0x10000)    //UInt16-bytes
        {
            if (os != null) {
                os.writeByte(0x11);
                os.writeShort((short) numValue);
            }
            return 3;
        }
        else {
            if (os != null) {
                os.writeByte(0x12);
                os.writeInt((int) numValue);
            }
            return 5;
        }
    }
    
    /**
     * Packs a count below 15 into the marker's low four bits; a larger count sets those bits to
     * 0xF and follows with the count as an integer object. Example: 14 takes one byte, 15 gives
     * marker|0xF, 0x10, 0x0F.
     */
    private static int writeHeader(int header, int headerValue, DataOutputStream os) throws IOException
    {
        if (headerValue < 15)
        {
            if (os != null) {
                os.writeByte(header | headerValue);
            }
            return 1;
        }
        if (os != null) {
            os.writeByte(header | 0xF);
        }
        return 1 + writeInteger(headerValue, os);
    }

    
    /**
     * Width in bytes of the smallest signed Java integer type that holds v: 1, 2, 4 or 8.
     */
    private static int refSizeFor(long v){
        if ((v <= Byte.MAX_VALUE) && (v >= Byte.MIN_VALUE))
            return 1;
        if ((v <= Short.MAX_VALUE) && (v >= Short.MIN_VALUE))
            return 2;
        if ((v <= Integer.MAX_VALUE) && (v >= Integer.MIN_VALUE))
            return 4;
        return 8;
    }
    
    /**
     * Flattens the tree at once so refSize is known before write encodes anything. Example: 200
     * objects give a highest index of 199, which needs 2 bytes per reference; a tree needing wider
     * references is rejected.
     */
    public BinaryPlistWriter(PListObject obj) throws PlistException {
        this.addObject(obj);
        // Only needed during flattening; write adds no objects.
        objectIndex = null;
        this.refSize = refSizeFor(objects.size()-1);
        if (! (this.refSize ==1 || this.refSize==2 || this.refSize==4))
        {
            throw new PlistException("writePlist: unsupported objectRefSize: "+this.refSize);
        }
    }        
}
