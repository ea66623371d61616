package io.bytes;

final class Util {

    private Util() {
    }

    /** Throws unless offset and byteCount pick a range inside size bytes. */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR keeps the sign bit, so this is negative when either value is. size - offset avoids
        // the overflow of offset + byteCount.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /** Whether byteCount bytes of a from aOffset equal those of b from bOffset. */
    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            // There are no bounds checks here: callers check the ranges, or this throws
            // ArrayIndexOutOfBoundsException.
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
