/*
 * Encodes longs and maps into an in-memory byte buffer; inside maps it also encodes integers,
 * strings, nested maps and lists. toByteArray copies the bytes out, and nothing leaves until the
 * caller takes them.
 */
package app.valtalio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes tagged fields (see JceStruct). Head: tag byte, type byte. Values: INT 4 bytes, LONG 8
 * bytes, STRING a 4-byte length and UTF-8, MAP its size (INT) then key (tag 0) and value (tag 1)
 * per entry, LIST its size (INT) then each element (tag 0). Big-endian.
 */
public final class JceOutputStream {
    /**
     * JceInputStream.readValue matches the same codes, so a change here must be made there too.
     */
    static final int INT = 2, LONG = 3, STRING = 6, MAP = 8, LIST = 9;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(long value, int tag) {
        // For example, write(5L, 1) gives 01 03 followed by 00 00 00 00 00 00 00 05.
        head(tag, LONG);
        number(value, 8);
    }

    public void write(Map<?, ?> map, int tag) {
        head(tag, MAP);
        // The size goes first as an INT field with tag 0; for a one-entry map that adds 00 02 00
        // 00 00 01.
        writeField(map.size(), 0);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            writeField(e.getKey(), 0);
            writeField(e.getValue(), 1);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeField(Object value, int tag) {
        if (value instanceof Integer) {
            head(tag, INT);
            number((Integer) value, 4);
        } else if (value instanceof Long) {
            write((long) (Long) value, tag);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            head(tag, STRING);
            number(bytes.length, 4);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof Map) {
            write((Map<?, ?>) value, tag);
        } else if (value instanceof List) {
            head(tag, LIST);
            writeField(((List<?>) value).size(), 0);
            for (Object element : (List<?>) value) {
                writeField(element, 0);
            }
        } else {
            // null and any other type, such as a Boolean, end here, because null is no instance of
            // any of the checked types.
            throw new IllegalArgumentException("cannot write " + value);
        }
    }

    private void head(int tag, int type) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so tags above 255 would wrap.
        // JceInputStream reads the tag back as 0 to 255.
        out.write(tag);
        out.write(type);
    }

    private void number(long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            // Writes size bytes, high byte first; for size 4 the shifts are 24, 16, 8 and 0.
            out.write((int) (value >>> shift));
        }
    }
}
