// Stand-in for the native libwebp wrapper (libwebp_wrap.so and its Java binding), which is not
// part of this build: the keyboard takes it only on API 19 and below, 24 and 25, and encodes
// through Bitmap.compress everywhere else, so this one refuses.
package com.google.webp;

public class libwebp {
    public static byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality) {
        throw new UnsupportedOperationException("libwebp is not part of this build");
    }
}
