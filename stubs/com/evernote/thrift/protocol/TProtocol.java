// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

/** Writes and reads the parts of a message over a transport. */
public abstract class TProtocol {
    protected TTransport trans_;

    protected TProtocol(TTransport trans) {
        this.trans_ = trans;
    }

    public TTransport getTransport() {
        return trans_;
    }

    public abstract void writeMessageBegin(TMessage message) throws TException;

    public abstract void writeMessageEnd() throws TException;

    public abstract void writeStructBegin(TStruct struct) throws TException;

    public abstract void writeStructEnd() throws TException;

    public abstract void writeFieldBegin(TField field) throws TException;

    public abstract void writeFieldEnd() throws TException;

    public abstract void writeFieldStop() throws TException;

    public abstract void writeMapBegin(TMap map) throws TException;

    public abstract void writeMapEnd() throws TException;

    public abstract void writeListBegin(TList list) throws TException;

    public abstract void writeListEnd() throws TException;

    public abstract void writeSetBegin(TSet set) throws TException;

    public abstract void writeSetEnd() throws TException;

    public abstract void writeBool(boolean b) throws TException;

    public abstract void writeByte(byte b) throws TException;

    public abstract void writeI16(short i16) throws TException;

    public abstract void writeI32(int i32) throws TException;

    public abstract void writeI64(long i64) throws TException;

    public abstract void writeDouble(double dub) throws TException;

    public abstract void writeString(String str) throws TException;

    public abstract void writeBinary(byte[] bin) throws TException;

    /**
     * Writes a binary value of {@code length} bytes read from {@code in}, as writeBinary would:
     * the length, then the bytes, without holding them all in memory.
     */
    public void writeStream(java.io.InputStream in, int length) throws TException {
        writeI32(length);
        byte[] buf = new byte[8192];
        int left = length;
        try {
            while (left > 0) {
                int n = in.read(buf, 0, Math.min(buf.length, left));
                if (n < 0) {
                    throw new TException("Stream ended " + left + " bytes early");
                }
                trans_.write(buf, 0, n);
                left -= n;
            }
        } catch (java.io.IOException e) {
            throw new TException(e);
        }
    }

    public abstract TMessage readMessageBegin() throws TException;

    public abstract void readMessageEnd() throws TException;

    public abstract TStruct readStructBegin() throws TException;

    public abstract void readStructEnd() throws TException;

    public abstract TField readFieldBegin() throws TException;

    public abstract void readFieldEnd() throws TException;

    public abstract TMap readMapBegin() throws TException;

    public abstract void readMapEnd() throws TException;

    public abstract TList readListBegin() throws TException;

    public abstract void readListEnd() throws TException;

    public abstract TSet readSetBegin() throws TException;

    public abstract void readSetEnd() throws TException;

    public abstract boolean readBool() throws TException;

    public abstract byte readByte() throws TException;

    public abstract short readI16() throws TException;

    public abstract int readI32() throws TException;

    public abstract long readI64() throws TException;

    public abstract double readDouble() throws TException;

    public abstract String readString() throws TException;

    public abstract byte[] readBinary() throws TException;
}
