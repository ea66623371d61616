package io.bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable run of bytes held in one array. SegmentedByteString holds the same kind of value
 * spread over a Buffer's segments and overrides every method that reads data.
 */
public class ByteString {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final char[] BASE64 =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Never changed after construction; null in a SegmentedByteString. */
    final byte[] data;

    /** The cached hashCode, or 0 when not yet computed. */
    transient int hash;

    ByteString(byte[] data) {
        this.data = data;
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Standard Base64 (RFC 4648) with padding. */
    public String base64() {
        // Four characters per started group of three bytes. For example, 4 bytes give (4 + 2) / 3
        // * 4 = 8 characters.
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = Math.min(3, data.length - i);
            // & 0xff stops sign extension. Without it, byte -1 would set all the high bits of
            // bits.
            int bits = (data[i] & 0xff) << 16;
            if (n > 1) bits |= (data[i + 1] & 0xff) << 8;
            if (n > 2) bits |= data[i + 2] & 0xff;
            // n bytes fill n + 1 characters; '=' pads the group to 4.
            for (int j = 0; j < 4; j++) {
                // With n = 1, j = 0 and 1 take bits 23..18 and 17..12, then j = 2 and 3 write '='.
                out.append(j <= n ? BASE64[(bits >> (18 - 6 * j)) & 0x3f] : '=');
            }
        }
        return out.toString();
    }

    /** Two lowercase hex digits per byte. */
    public String hex() {
        char[] out = new char[data.length * 2];
        int k = 0;
        for (byte b : data) {
            // & 0xf drops the sign-extended bits of a negative byte. For example, byte -1 gives
            // "ff".
            out[k++] = HEX[(b >> 4) & 0xf];
            out[k++] = HEX[b & 0xf];
        }
        return new String(out);
    }

    public ByteString toAsciiLowercase() {
        return shiftRange('A', 'Z', 'a' - 'A');
    }

    public ByteString toAsciiUppercase() {
        return shiftRange('a', 'z', 'A' - 'a');
    }

    /**
     * Bytes of 0x80 and above are negative here and never in range, so multibyte UTF-8 passes
     * through unchanged. This always returns a new copy.
     */
    private ByteString shiftRange(char first, char last, int delta) {
        byte[] result = data.clone();
        for (int i = 0; i < result.length; i++) {
            if (result[i] >= first && result[i] <= last) result[i] += delta;
        }
        return new ByteString(result);
    }

    public ByteString reversed() {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // This reverses bytes, not characters: a multibyte UTF-8 character comes out with its
            // bytes reversed.
            result[i] = data[data.length - 1 - i];
        }
        return new ByteString(result);
    }

    /** The bytes from beginIndex up to, not including, endIndex. */
    public ByteString substring(int beginIndex, int endIndex) {
        // beginIndex == endIndex gives an empty result. For size 5, both indices may range over
        // 0..5.
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex="
                + endIndex + " size=" + data.length);
        }
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** A byte string with its own copy of these bytes. */
    public ByteString copy() {
        return new ByteString(data.clone());
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        // A copy, so callers cannot change this value through it.
        return data.clone();
    }

    /** The backing array itself, not a copy: callers must not change it. */
    byte[] internalArray() {
        return data;
    }

    /** Appends these bytes to buffer as one shared segment over data. */
    void write(Buffer buffer) {
        // An empty segment would break SegmentedByteString, which rejects them.
        if (data.length == 0) return;
        // The segment reads this ByteString's own array, so it is marked shared to keep it
        // unchanged.
        Segment segment = new Segment(data, 0, data.length, true, false);
        if (buffer.head == null) {
            // The first segment links to itself both ways, forming a ring of one.
            segment.prev = segment.next = segment;
            buffer.head = segment;
        } else {
            // head.prev is the last segment, so pushing after it appends at the end.
            buffer.head.prev.push(segment);
        }
        buffer.size += data.length;
    }

    /** Whether byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Asks other, so a SegmentedByteString other reads through its own override.
        return other.rangeEqualsBytes(otherOffset, data, offset, byteCount);
    }

    /** Whether byteCount bytes from offset equal those of bytes from bytesOffset. */
    public boolean rangeEqualsBytes(int offset, byte[] bytes, int bytesOffset, int byteCount) {
        // Written as offset <= length - byteCount so that offset + byteCount cannot overflow. A
        // range past either end gives false, not an exception.
        return offset >= 0 && offset <= data.length - byteCount
            && bytesOffset >= 0 && bytesOffset <= bytes.length - byteCount
            && Util.arrayRangeEquals(data, offset, bytes, bytesOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Compares through o's override, so a SegmentedByteString with the same bytes equals this
        // one.
        return o instanceof ByteString
            && ((ByteString) o).size() == data.length
            && ((ByteString) o).rangeEqualsBytes(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // 0 means not computed, so content that hashes to 0 is hashed again on each call. Threads
        // that race all store the same value.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return "[hex=" + hex() + "]";
    }
}
