// Part of the small working replacement of the app's note service, for this machine (see
// LocalNoteService): one call as the app's thrift clients send it, and the reply they read.
package service;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call read from a request: its method name, sequence id and argument fields by id. Strings,
 * structs and lists are kept as their wire bytes and read as the handler asks for them.
 */
final class Call {
    final String name;
    final int seqid;
    private final Map<Short, Object> fields = new HashMap<>();

    Call(byte[] request) throws TException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(request);
        TProtocol in = new TBinaryProtocol(new TIOStreamTransport(bytes));
        TMessage message = in.readMessageBegin();
        name = message.name;
        seqid = message.seqid;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            switch (field.type) {
                case TType.BOOL: fields.put(field.id, in.readBool()); break;
                case TType.I16: fields.put(field.id, in.readI16()); break;
                case TType.I32: fields.put(field.id, in.readI32()); break;
                case TType.I64: fields.put(field.id, in.readI64()); break;
                case TType.STRING: fields.put(field.id, in.readBinary()); break;
                default:
                    int start = request.length - bytes.available();
                    TProtocolUtil.skip(in, field.type);
                    byte[] wire = new byte[request.length - bytes.available() - start];
                    System.arraycopy(request, start, wire, 0, wire.length);
                    fields.put(field.id, wire);
            }
            in.readFieldEnd();
        }
    }

    String string(int id) {
        byte[] value = (byte[]) fields.get((short) id);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    byte[] binary(int id) {
        return (byte[]) fields.get((short) id);
    }

    boolean bool(int id) {
        return Boolean.TRUE.equals(fields.get((short) id));
    }

    int i32(int id) {
        Object value = fields.get((short) id);
        return value == null ? 0 : ((Number) value).intValue();
    }

    /** A struct argument read as the tree's type, or null when the call left it out. */
    <T> T struct(int id, Class<T> type) throws Exception {
        byte[] wire = (byte[]) fields.get((short) id);
        return wire == null ? null : read(wire, type);
    }

    /** A list of strings, or an empty list when the call left it out. */
    List<String> strings(int id) throws TException {
        List<String> values = new ArrayList<>();
        byte[] wire = (byte[]) fields.get((short) id);
        if (wire != null) {
            TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(wire)));
            TList list = in.readListBegin();
            for (int i = 0; i < list.size; i++) {
                values.add(in.readString());
            }
        }
        return values;
    }

    /**
     * The reply to this call: the result in field 0, or the service's error in the field that the
     * app's result reader takes it from (user, system, not-found error ids); an error of the
     * replacement itself goes back as an application exception.
     */
    byte[] reply(Object result, Exception error, int[] errorIds) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(bytes));
        int errorId = error instanceof AppFeedbackInfo ? errorIds[0] : error instanceof ContentDecodeException ? errorIds[1]
                : error instanceof EdamNotFoundException ? errorIds[2] : -1;
        if (error != null && errorId < 0) {
            out.writeMessageBegin(new TMessage(name, TMessage.EXCEPTION, seqid));
            new TApplicationException(error instanceof TApplicationException ? ((TApplicationException) error).getType()
                    : TApplicationException.INTERNAL_ERROR, String.valueOf(error.getMessage())).write(out);
        } else {
            out.writeMessageBegin(new TMessage(name, TMessage.REPLY, seqid));
            out.writeStructBegin(new TStruct(name + "_result"));
            Object value = error != null ? error : result;
            if (value != null) {
                out.writeFieldBegin(new TField("", type(value), (short) (error != null ? errorId : 0)));
                write(out, value);
                out.writeFieldEnd();
            }
            out.writeFieldStop();
            out.writeStructEnd();
        }
        out.writeMessageEnd();
        return bytes.toByteArray();
    }

    private static byte type(Object value) {
        return value instanceof Boolean ? TType.BOOL : value instanceof Integer ? TType.I32 : value instanceof Long ? TType.I64
                : value instanceof String ? TType.STRING : value instanceof List ? TType.LIST : TType.STRUCT;
    }

    private static void write(TProtocol out, Object value) throws Exception {
        if (value instanceof Boolean) {
            out.writeBool((Boolean) value);
        } else if (value instanceof Integer) {
            out.writeI32((Integer) value);
        } else if (value instanceof Long) {
            out.writeI64((Long) value);
        } else if (value instanceof String) {
            out.writeString((String) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeListBegin(new TList(list.isEmpty() ? TType.STRUCT : type(list.get(0)), list.size()));
            for (Object element : list) {
                write(out, element);
            }
            out.writeListEnd();
        } else {
            value.getClass().getMethod("write", TProtocol.class).invoke(value, out);
        }
    }

    /** A struct of the tree read from its wire bytes. */
    static <T> T read(byte[] wire, Class<T> type) throws Exception {
        T struct = type.getDeclaredConstructor().newInstance();
        type.getMethod("read", TProtocol.class).invoke(struct,
                new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(wire))));
        return struct;
    }

    /** A copy of a struct of the tree, through its wire form. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T struct) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(new TBinaryProtocol(new TIOStreamTransport(bytes)), struct);
        return read(bytes.toByteArray(), (Class<T>) struct.getClass());
    }
}
