/*
 * Builds a Buffer by hand from three segments whose bytes start at different array offsets, wraps
 * it in a SegmentedByteString, and checks it against a plain ByteString of the same bytes. The
 * checks cover equality in both directions, the hash, the encodings, byte access, range
 * comparisons across segment boundaries, substrings, and a view over a prefix only.
 */
package io.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** A SegmentedByteString over several segments agrees with the ByteString of the same bytes. */
public class SegmentedByteStringTest {

    private static final byte[] BYTES = "Hello, segmented world!".getBytes(StandardCharsets.UTF_8);

    /** BYTES split into segments of 3, 7 and the rest, each at a different offset in its array. */
    private static Buffer buffer() {
        Buffer buffer = new Buffer();
        // The cuts give segments "Hel", "lo, seg" and "mented world!", of 3, 7 and 13 bytes.
        // Segment i's array has 2*i unused leading bytes, so the data starts at 0, 2 and 4.
        int[] cuts = {0, 3, 10, BYTES.length};
        for (int i = 0; i < 3; i++) {
            int count = cuts[i + 1] - cuts[i];
            byte[] data = new byte[count + 2 * i];
            System.arraycopy(BYTES, cuts[i], data, 2 * i, count);
            Segment s = new Segment(data, 2 * i, 2 * i + count, false, true);
            if (buffer.head == null) {
                // The first segment points to itself as a one-element ring; later ones are pushed
                // after head.prev, the tail.
                buffer.head = s.next = s.prev = s;
            } else {
                buffer.head.prev.push(s);
            }
            // The buffer's size is kept by hand to match the segments.
            buffer.size += count;
        }
        return buffer;
    }

    @Test
    public void agreesWithByteStringAcrossSegments() {
        ByteString plain = new ByteString(BYTES.clone());
        SegmentedByteString segmented = new SegmentedByteString(buffer(), BYTES.length);

        assertEquals(plain, segmented);
        assertEquals(segmented, plain);
        assertEquals(plain.hashCode(), segmented.hashCode());
        assertEquals("48656c6c6f2c207365676d656e74656420776f726c6421", segmented.hex());
        assertEquals(plain.hex(), segmented.hex());
        assertEquals("SGVsbG8sIHNlZ21lbnRlZCB3b3JsZCE=", segmented.base64());
        assertEquals(plain.base64(), segmented.base64());
        assertEquals("Hello, segmented world!", segmented.utf8());
        // Index 17 falls in the third segment, which covers bytes 10 to 22.
        assertEquals('w', segmented.getByte(17));

        // Ranges that start in one segment and end in another, both ways round.
        assertTrue(segmented.rangeEquals(1, plain, 1, 15));
        assertTrue(plain.rangeEquals(2, segmented, 2, 12));
        // Shifting the other side by one byte breaks the match.
        assertFalse(segmented.rangeEquals(1, plain, 2, 15));
        // 20 plus 5 runs past the 23 bytes, so the range cannot match.
        assertFalse(segmented.rangeEquals(20, plain, 20, 5));

        // Bytes 2 to 11 come from all three segments.
        assertEquals(plain.substring(2, 12), segmented.substring(2, 12));
        assertEquals("llo, segme", segmented.substring(2, 12).utf8());
    }

    @Test
    public void prefixOfTheBufferDiffersFromTheWhole() {
        // A byteCount of 5 covers the first segment and two bytes of the second; the view holds
        // only those bytes.
        SegmentedByteString prefix = new SegmentedByteString(buffer(), 5);

        assertEquals(new ByteString("Hello".getBytes(StandardCharsets.UTF_8)), prefix);
        assertEquals("SGVsbG8=", prefix.base64());
        assertNotEquals(new ByteString(BYTES.clone()), prefix);
    }
}
