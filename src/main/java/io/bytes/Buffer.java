package io.bytes;

/**
 * Bytes held in a circular list of segments. head is the first segment, or null when the buffer
 * is empty; head.prev is the last one.
 */
public final class Buffer {

    /**
     * Links run both ways. With one segment, head.next and head.prev are head itself.
     */
    Segment head;

    /** The number of bytes in all segments, from each one's pos to its limit. */
    long size;
}
