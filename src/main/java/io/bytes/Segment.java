package io.bytes;

/**
 * One link of a Buffer's circular list: the bytes of data from pos up to limit.
 */
final class Segment {

    final byte[] data;

    /** The first readable byte of data. */
    int pos;

    /** The first byte of data after the readable ones. */
    int limit;

    /** True when another segment or a byte string refers to data too, so it must not change. */
    boolean shared;

    Segment next;

    Segment prev;

    /** Nothing here tracks ownership of data, so owner is not kept. */
    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
    }

    /** Links segment in right after this one and returns it. */
    Segment push(Segment segment) {
        // next.prev must change before next does. Reordering the last two assignments would link
        // segment to itself. This segment must already be in a ring.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
