/*
 * Decodes JceOutputStream's tagged format from a byte array through one ByteBuffer whose position
 * only moves forward. Each read calls skipToTag, which drops fields with lower tags and stops
 * before a higher one. A struct must therefore read its fields in rising tag order, and a field
 * passed once cannot be read again.
 */
package app.valtalio;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads what JceOutputStream wrote, field by field in tag order. */
public final class JceInputStream {
    private final ByteBuffer in;

    public JceInputStream(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    /** The map under the tag (keys and values as written), or null when the field is missing. */
    public Object read(Map<?, ?> prototype, int tag, boolean required) {
        int type = skipToTag(tag, required);
        return type < 0 ? null : readValue(type);
    }

    /** The number under the tag, or the given value when the field is missing. */
    public long read(long value, int tag, boolean required) {
        int type = skipToTag(tag, required);
        // An INT field comes back as Integer, so the Number cast takes both INT and LONG fields.
        return type < 0 ? value : ((Number) readValue(type)).longValue();
    }

    /** Skips fields of lower tags; returns the type of the field with this tag, or -1. */
    private int skipToTag(int tag, boolean required) {
        while (in.hasRemaining()) {
            // The absolute get peeks at the tag without moving, so a higher tag stays in place for
            // the next call. For example, with fields tagged 0 and 2, reading tag 1 skips tag 0,
            // stops at 2 and returns -1; a read of tag 2 then finds it.
            int fieldTag = in.get(in.position()) & 0xff;
            if (fieldTag > tag) {
                break;
            }
            in.get();
            int type = in.get();
            if (fieldTag == tag) {
                return type;
            }
            readValue(type);
        }
        if (required) {
            throw new IllegalStateException("required field missing, tag " + tag);
        }
        return -1;
    }

    /**
     * Nested fields (map size, keys, values, list elements) are read strictly in order, so their
     * tag byte is passed over unchecked.
     */
    private Object readField() {
        in.get();
        return readValue(in.get());
    }

    private Object readValue(int type) {
        switch (type) {
            case JceOutputStream.INT:
                return in.getInt();
            case JceOutputStream.LONG:
                return in.getLong();
            case JceOutputStream.STRING:
                byte[] bytes = new byte[in.getInt()];
                in.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case JceOutputStream.MAP: {
                int size = (Integer) readField();
                Map<Object, Object> map = new HashMap<Object, Object>();
                for (int i = 0; i < size; i++) {
                    map.put(readField(), readField());
                }
                return map;
            }
            case JceOutputStream.LIST: {
                int size = (Integer) readField();
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < size; i++) {
                    list.add(readField());
                }
                return list;
            }
            default:
                throw new IllegalStateException("unknown field type " + type);
        }
    }
}
