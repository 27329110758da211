// Stands in for the TAF/JCE serialization library's reader of what JceOutputStream writes. A read
// looks for its tag, skipping fields of lower tags; a missing field gives the default passed in,
// or JceDecodeException when the field is required. Lists and maps are read after the prototype
// given (its first element, or first entry, tells the element type).
package com.qq.taf.jce;

import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ByteBuffer bs;
    private int type;
    private int tag;

    public JceInputStream(ByteBuffer bs) {
        this.bs = bs;
    }

    public JceInputStream(byte[] bs) {
        this(ByteBuffer.wrap(bs));
    }

    private int readHead(ByteBuffer b) {
        int head = b.get() & 0xFF;
        type = head & 0x0F;
        tag = head >> 4;
        if (tag == 15) {
            tag = b.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    private void readHead() {
        readHead(bs);
    }

    /** Moves to the field with this tag; false (nothing read) when the struct has none. */
    public boolean skipToTag(int wanted) {
        try {
            while (bs.hasRemaining()) {
                int len = readHead(bs.duplicate());
                if (type == JceStruct.STRUCT_END || wanted <= tag) {
                    return wanted == tag && type != JceStruct.STRUCT_END;
                }
                bs.position(bs.position() + len);
                skipField(type);
            }
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("skipToTag: input ends early");
        }
        return false;
    }

    private void skipToStructEnd() {
        do {
            readHead();
            skipField(type);
        } while (type != JceStruct.STRUCT_END);
    }

    private void skipField(int t) {
        switch (t) {
            case JceStruct.BYTE:
                skip(1);
                break;
            case JceStruct.SHORT:
                skip(2);
                break;
            case JceStruct.INT:
            case JceStruct.FLOAT:
                skip(4);
                break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE:
                skip(8);
                break;
            case JceStruct.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceStruct.STRING4:
                skip(bs.getInt());
                break;
            case JceStruct.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    skipOne();
                }
                break;
            }
            case JceStruct.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    skipOne();
                }
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                readHead();
                skip(read(0, 0, true));
                break;
            }
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG:
                break;
            default:
                throw new JceDecodeException("skipField: unknown type " + t);
        }
    }

    private void skipOne() {
        readHead();
        skipField(type);
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private JceDecodeException missing(int wanted) {
        return new JceDecodeException("require field not exist, tag " + wanted);
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public byte read(byte c, int tag, boolean isRequire) {
        return (byte) read((long) c, tag, isRequire);
    }

    public short read(short n, int tag, boolean isRequire) {
        return (short) read((long) n, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) read((long) n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return n;
        }
        readHead();
        switch (type) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return bs.get();
            case JceStruct.SHORT:
                return bs.getShort();
            case JceStruct.INT:
                return bs.getInt();
            case JceStruct.LONG:
                return bs.getLong();
            default:
                throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", a number was wanted");
        }
    }

    public String readString(int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        readHead();
        int len;
        if (type == JceStruct.STRING1) {
            len = bs.get() & 0xFF;
        } else if (type == JceStruct.STRING4) {
            len = bs.getInt();
            if (len < 0 || len > bs.remaining()) {
                throw new JceDecodeException("string too long: " + len);
            }
        } else {
            throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", a string was wanted");
        }
        byte[] b = new byte[len];
        bs.get(b);
        return new String(b, UTF8);
    }

    public String read(String s, int tag, boolean isRequire) {
        String v = readString(tag, isRequire);
        return v == null ? s : v;
    }

    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return b;
        }
        readHead();
        if (type != JceStruct.SIMPLE_LIST) {
            throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", bytes were wanted");
        }
        readHead();
        int size = read(0, 0, true);
        byte[] out = new byte[size];
        bs.get(out);
        return out;
    }

    public <T extends JceStruct> T read(T proto, int tag, boolean isRequire) {
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return proto;
        }
        readHead();
        if (type != JceStruct.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", a struct was wanted");
        }
        T s;
        try {
            @SuppressWarnings("unchecked")
            T t = (T) proto.getClass().newInstance();
            s = t;
        } catch (Exception e) {
            throw new JceDecodeException("cannot make " + proto.getClass() + ": " + e);
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /** Reads a list or map shaped like the prototype. */
    public Object read(Object proto, int tag, boolean isRequire) {
        if (proto instanceof List) {
            return readList((List<?>) proto, tag, isRequire);
        }
        if (proto instanceof Map) {
            return readMap((Map<?, ?>) proto, tag, isRequire);
        }
        if (proto instanceof JceStruct) {
            return read((JceStruct) proto, tag, isRequire);
        }
        if (proto instanceof String) {
            return read((String) proto, tag, isRequire);
        }
        if (proto instanceof byte[]) {
            return read((byte[]) proto, tag, isRequire);
        }
        if (proto instanceof Long) {
            return read(((Long) proto).longValue(), tag, isRequire);
        }
        if (proto instanceof Integer) {
            return read(((Integer) proto).intValue(), tag, isRequire);
        }
        if (proto instanceof Short) {
            return read(((Short) proto).shortValue(), tag, isRequire);
        }
        if (proto instanceof Byte) {
            return read(((Byte) proto).byteValue(), tag, isRequire);
        }
        if (proto instanceof Boolean) {
            return read(((Boolean) proto).booleanValue(), tag, isRequire);
        }
        if (proto != null && proto.getClass().isArray()) {
            List<?> l = readList(java.util.Collections.singletonList(Array.get(proto, 0)), tag, isRequire);
            if (l == null) {
                return null;
            }
            Object arr = Array.newInstance(proto.getClass().getComponentType(), l.size());
            for (int i = 0; i < l.size(); i++) {
                Array.set(arr, i, l.get(i));
            }
            return arr;
        }
        throw new JceDecodeException("read object error: unsupported type " + (proto == null ? "null" : proto.getClass()));
    }

    private List<Object> readList(List<?> proto, int tag, boolean isRequire) {
        if (proto.isEmpty()) {
            return new ArrayList<Object>();
        }
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        readHead();
        if (type != JceStruct.LIST) {
            throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", a list was wanted");
        }
        int size = read(0, 0, true);
        if (size < 0) {
            throw new JceDecodeException("list size " + size);
        }
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < size; i++) {
            out.add(read(proto.get(0), 0, true));
        }
        return out;
    }

    private Map<Object, Object> readMap(Map<?, ?> proto, int tag, boolean isRequire) {
        if (proto.isEmpty()) {
            return new HashMap<Object, Object>();
        }
        if (!skipToTag(tag)) {
            if (isRequire) {
                throw missing(tag);
            }
            return null;
        }
        readHead();
        if (type != JceStruct.MAP) {
            throw new JceDecodeException("type mismatch: tag " + tag + " has type " + type + ", a map was wanted");
        }
        Map.Entry<?, ?> first = proto.entrySet().iterator().next();
        int size = read(0, 0, true);
        Map<Object, Object> out = new HashMap<Object, Object>();
        for (int i = 0; i < size; i++) {
            Object k = read(first.getKey(), 0, true);
            Object v = read(first.getValue(), 1, true);
            out.put(k, v);
        }
        return out;
    }
}
