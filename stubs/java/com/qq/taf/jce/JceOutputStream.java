// Stands in for the TAF/JCE serialization library's writer. Each value goes out as a head byte
// (tag << 4 | type; tags from 15 on as 0xF0 | type and a tag byte) and the value: whole numbers in
// the fewest bytes (0 as ZERO_TAG), strings as STRING1 (length byte) or STRING4 (length int) in
// UTF-8, lists and maps as their size then their elements at tag 0 (map values at tag 1), byte
// arrays as SIMPLE_LIST, structs between STRUCT_BEGIN and STRUCT_END. Big-endian throughout.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    void writeHead(byte type, int tag) {
        try {
            if (tag < 15) {
                out.writeByte((tag << 4) | type);
            } else {
                out.writeByte(0xF0 | type);
                out.writeByte(tag);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        try {
            if (b == 0) {
                writeHead(JceStruct.ZERO_TAG, tag);
            } else {
                writeHead(JceStruct.BYTE, tag);
                out.writeByte(b);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(short n, int tag) {
        try {
            if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
                write((byte) n, tag);
            } else {
                writeHead(JceStruct.SHORT, tag);
                out.writeShort(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(int n, int tag) {
        try {
            if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
                write((short) n, tag);
            } else {
                writeHead(JceStruct.INT, tag);
                out.writeInt(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long n, int tag) {
        try {
            if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
                write((int) n, tag);
            } else {
                writeHead(JceStruct.LONG, tag);
                out.writeLong(n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String s, int tag) {
        byte[] b = (s == null ? "" : s).getBytes(UTF8);
        try {
            if (b.length > 255) {
                writeHead(JceStruct.STRING4, tag);
                out.writeInt(b.length);
            } else {
                writeHead(JceStruct.STRING1, tag);
                out.writeByte(b.length);
            }
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] b, int tag) {
        try {
            writeHead(JceStruct.SIMPLE_LIST, tag);
            writeHead(JceStruct.BYTE, 0);
            write(b.length, 0);
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(Collection<?> list, int tag) {
        writeHead(JceStruct.LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (Object o : list) {
                write(o, 0);
            }
        }
    }

    public void write(Map<?, ?> map, int tag) {
        writeHead(JceStruct.MAP, tag);
        write(map == null ? 0 : map.size(), 0);
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            throw new IllegalArgumentException("write object error: unsupported type " + (o == null ? "null" : o.getClass()));
        }
    }
}
