// Stand-in for the service maker's protocol runtime, which is not fetched (see README: stubs/).
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/** Skips a value that the reader does not take, however deeply it nests. */
public final class TProtocolUtil {
    private static final int DEFAULT_MAX_DEPTH = Integer.MAX_VALUE;

    private TProtocolUtil() {
    }

    public static void skip(TProtocol prot, byte type) throws TException {
        skip(prot, type, DEFAULT_MAX_DEPTH);
    }

    /** Reads and drops one value of the given type; fails on an unknown type or past maxDepth. */
    public static void skip(TProtocol prot, byte type, int maxDepth) throws TException {
        if (maxDepth <= 0) {
            throw new TProtocolException(TProtocolException.DEPTH_LIMIT, "Maximum skip depth exceeded");
        }
        switch (type) {
            case TType.BOOL:
                prot.readBool();
                break;
            case TType.BYTE:
                prot.readByte();
                break;
            case TType.I16:
                prot.readI16();
                break;
            case TType.I32:
                prot.readI32();
                break;
            case TType.I64:
                prot.readI64();
                break;
            case TType.DOUBLE:
                prot.readDouble();
                break;
            case TType.STRING:
                prot.readBinary();
                break;
            case TType.STRUCT:
                prot.readStructBegin();
                while (true) {
                    TField field = prot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    skip(prot, field.type, maxDepth - 1);
                    prot.readFieldEnd();
                }
                prot.readStructEnd();
                break;
            case TType.MAP:
                TMap map = prot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType, maxDepth - 1);
                    skip(prot, map.valueType, maxDepth - 1);
                }
                prot.readMapEnd();
                break;
            case TType.SET:
                TSet set = prot.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(prot, set.elemType, maxDepth - 1);
                }
                prot.readSetEnd();
                break;
            case TType.LIST:
                TList list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType, maxDepth - 1);
                }
                prot.readListEnd();
                break;
            default:
                throw new TProtocolException(TProtocolException.INVALID_DATA, "Unrecognized type " + type);
        }
    }
}
