/*
 * Holds a byte string as a run of existing Buffer segment arrays instead of one copied array, so
 * building it copies no bytes. The constructor records, for each segment, its array, its
 * cumulative end offset in the string and its start index within the array. size, getByte,
 * hashCode and the range comparisons read these records directly. Most other operations first
 * flatten everything through toByteArray and delegate to a plain ByteString.
 */
package io.bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {

    /**
     * These are the buffer segments' own arrays, not copies. Marking them transient keeps them out
     * of default Java serialization.
     */
    final transient byte[][] segments;

    /**
     * Holds two halves, each of length segments.length. The first half is each segment's
     * cumulative end offset, strictly increasing; the second is each segment's start index inside
     * its array. For example, segments with (pos, limit) of (0, 5) and (10, 18) and a byteCount of
     * 10 give {5, 10, 0, 10}.
     */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        Segment s = buffer.head;
        int pos = 0;
        int segmentCount = 0;
        // This first pass only counts the segments needed to cover byteCount. An empty segment is
        // rejected because it would produce two equal ends in directory and confuse the binary
        // search.
        while (pos < byteCount) {
            if (s.limit == s.pos) throw new AssertionError("s.limit == s.pos"); // Empty segment.

            pos += (s.limit - s.pos);
            segmentCount++;
            s = s.next;
        }

        segments = new byte[segmentCount][];
        directory = new int[segmentCount * 2];
        s = buffer.head;
        pos = 0;
        int i = 0;
        while (pos < byteCount) {
            segments[i] = s.data;

            pos += (s.limit - s.pos);
            // Clamp to the requested byte count.
            if (pos > byteCount)
                pos = byteCount;
            directory[i] = pos;
            directory[i + segments.length] = s.pos;
            // Set on each captured segment, because its array is now referenced by this object as
            // well as by the buffer.
            s.shared = true;
            i++;
            s = s.next;
        }
    }

    private int segmentIndex(int pos) {
        // Searches the cumulative ends for pos + 1 to find the first segment whose end exceeds
        // pos. With ends {5, 10}, pos 4 matches index 0 exactly, while pos 5 misses and yields
        // insertion point 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override
    public byte[] toByteArray() {
        // The total length is the last cumulative end. Each segment copies from its start index up
        // to the next boundary, so the example yields 5 bytes from offset 0, then 5 bytes from
        // offset 10.
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentOffset;
        for (int s = 0, segmentCount = segments.length, pos = 0; s < segmentCount; s++) {
            segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            System.arraycopy(segments[s], segmentOffset, result, pos, nextSegmentOffset - pos);
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public String utf8() {
        return toByteString().utf8();
    }

    @Override
    void write(Buffer buffer) {
        for (int s = 0, segmentCount = segments.length, pos = 0; s < segmentCount; s++) {
            int segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            Segment segment = new Segment(segments[s], segmentOffset,
                segmentOffset + (nextSegmentOffset - pos), true, false);
            // An empty buffer receives a one-segment circular list. Otherwise each new segment,
            // which reuses this string's array, is pushed onto the current tail, head.prev.
            if (buffer.head == null) {
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            pos = nextSegmentOffset;
        }
        buffer.size += size();
    }

    @Override
    public String base64() {
        return toByteString().base64();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString
            && ((ByteString) o).size() == size()
            && rangeEquals(0, (ByteString) o, 0, size());
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A hash of 0 means not yet computed, so content that genuinely hashes to 0 is recomputed
        // on every call.
        if (result != 0) return result;

        result = 1;
        int segmentOffset;
        int i;
        int limit;
        for (int s = 0, segmentCount = segments.length, pos = 0; s < segmentCount; s++) {
            byte[] segment = segments[s];
            segmentOffset = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            i = segmentOffset;
            for (limit = nextSegmentOffset - pos + i; i < limit; i++) {
                // Uses the same formula, starting at 1 with multiplier 31, as
                // java.util.Arrays.hashCode applied to toByteArray(), but never builds that array.
                result = 31 * result + segment[i];
            }
            pos = nextSegmentOffset;
        }

        hash = result;
        return result;
    }

    @Override
    public byte getByte(int pos) {
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        // Converts pos to an array index. For pos 7 in the example, segment 1 starts at 5 in the
        // string and at 10 in its array, so the index is 7 - 5 + 10 = 12.
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][(pos - segmentOffset) + segmentPos];
    }

    @Override
    public String hex() {
        return toByteString().hex();
    }

    @Override
    byte[] internalArray() {
        return toByteArray();
    }

    @Override
    public ByteString copy() {
        return toByteString().copy();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset,
                               int byteCount) {
        if (offset < 0 || offset > size() - byteCount) return false;
        int segment = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            // Reduces to min(byteCount, directory[segment] - offset), the bytes left in this
            // segment. For offset 3 and byteCount 6, it compares 2 bytes in segment 0, then 4
            // bytes in segment 1.
            int stepSize = Math.min(byteCount,
                (directory[segment] - segmentOffset) + segmentOffset - offset);
            int segmentPos = directory[segments.length + segment];
            if (!other.rangeEqualsBytes(otherOffset, segments[segment],
                (offset - segmentOffset) + segmentPos, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            segment++;
        }
        return true;
    }

    @Override
    public boolean rangeEqualsBytes(int offset, byte[] bytes, int bytesOffset,
                                    int byteCount) {
        // Out-of-range arguments on either side return false instead of throwing.
        if (offset < 0 || offset > size() - byteCount
            || bytesOffset < 0 || bytesOffset > bytes.length - byteCount) {
            return false;
        }
        int segment = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            int stepSize = Math.min(byteCount,
                (directory[segment] - segmentOffset) + segmentOffset - offset);
            int segmentPos = directory[segments.length + segment];
            if (!Util.arrayRangeEquals(segments[segment],
                (offset - segmentOffset) + segmentPos, bytes, bytesOffset, stepSize)) {
                return false;
            }
            offset += stepSize;
            bytesOffset += stepSize;
            byteCount -= stepSize;
            segment++;
        }
        return true;
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return toByteString().toAsciiUppercase();
    }

    @Override
    public ByteString reversed() {
        return toByteString().reversed();
    }

    @Override
    public int size() {
        return directory[segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }
}
