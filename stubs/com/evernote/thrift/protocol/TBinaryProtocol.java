// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

/**
 * The binary protocol: numbers big-endian in fixed widths, strings and binaries as a 4-byte length
 * and their bytes, a field as its type byte and 2-byte id, a struct closed by a type-0 byte, and a
 * strict message header as 0x8001 in the high half of a 4-byte word with the type in its low byte.
 */
public class TBinaryProtocol extends TProtocol {
    protected static final int VERSION_MASK = 0xffff0000;
    protected static final int VERSION_1 = 0x80010000;

    protected boolean strictRead_;
    protected boolean strictWrite_;

    private final byte[] buf = new byte[8];

    public TBinaryProtocol(TTransport trans) {
        this(trans, false, true);
    }

    public TBinaryProtocol(TTransport trans, boolean strictRead, boolean strictWrite) {
        super(trans);
        strictRead_ = strictRead;
        strictWrite_ = strictWrite;
    }

    /** Called once a reader has taken all it needs from the source; this one leaves it open. */
    public void closeSource() {
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        if (strictWrite_) {
            writeI32(VERSION_1 | message.type);
            writeString(message.name);
        } else {
            writeString(message.name);
            writeByte(message.type);
        }
        writeI32(message.seqid);
    }

    @Override
    public void writeMessageEnd() {
    }

    @Override
    public void writeStructBegin(TStruct struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elemType);
        writeI32(set.size);
    }

    @Override
    public void writeSetEnd() {
    }

    @Override
    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws TException {
        buf[0] = b;
        trans_.write(buf, 0, 1);
    }

    @Override
    public void writeI16(short i16) throws TException {
        buf[0] = (byte) (i16 >> 8);
        buf[1] = (byte) i16;
        trans_.write(buf, 0, 2);
    }

    @Override
    public void writeI32(int i32) throws TException {
        for (int i = 0; i < 4; i++) {
            buf[i] = (byte) (i32 >> (24 - 8 * i));
        }
        trans_.write(buf, 0, 4);
    }

    @Override
    public void writeI64(long i64) throws TException {
        for (int i = 0; i < 8; i++) {
            buf[i] = (byte) (i64 >> (56 - 8 * i));
        }
        trans_.write(buf, 0, 8);
    }

    @Override
    public void writeDouble(double dub) throws TException {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        writeBinary(str.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBinary(byte[] bin) throws TException {
        writeI32(bin.length);
        trans_.write(bin, 0, bin.length);
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            if ((size & VERSION_MASK) != VERSION_1) {
                throw new TProtocolException(TProtocolException.BAD_VERSION, "Bad version in readMessageBegin");
            }
            return new TMessage(readString(), (byte) (size & 0xff), readI32());
        }
        if (strictRead_) {
            throw new TProtocolException(TProtocolException.BAD_VERSION, "Missing version in readMessageBegin, old client?");
        }
        return new TMessage(new String(readBytes(size), StandardCharsets.UTF_8), readByte(), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TStruct readStructBegin() {
        return new TStruct();
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TMap readMapBegin() throws TException {
        byte keyType = readByte();
        byte valueType = readByte();
        return new TMap(keyType, valueType, checkSize(readI32()));
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, checkSize(readI32()));
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, checkSize(readI32()));
    }

    @Override
    public void readSetEnd() {
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buf, 0, 1);
        return buf[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buf, 0, 2);
        return (short) (((buf[0] & 0xff) << 8) | (buf[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buf, 0, 4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (buf[i] & 0xff);
        }
        return value;
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buf, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buf[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return new String(readBinary(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBinary() throws TException {
        return readBytes(checkSize(readI32()));
    }

    private byte[] readBytes(int size) throws TException {
        byte[] bytes = new byte[size];
        trans_.readAll(bytes, 0, size);
        return bytes;
    }

    private static int checkSize(int size) throws TProtocolException {
        if (size < 0) {
            throw new TProtocolException(TProtocolException.NEGATIVE_SIZE, "Negative length: " + size);
        }
        return size;
    }
}
