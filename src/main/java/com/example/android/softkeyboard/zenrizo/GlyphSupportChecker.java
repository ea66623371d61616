/*
 * Decides whether the device font can draw a piece of text, for filtering emoji lists.
 * supportsText prefers EmojiCompat once it has loaded, then Paint.hasGlyph on API 23 and later.
 * Older devices fall back to width tests and, as a last check, draw the text into a 10×10 bitmap
 * and compare its pixels with a reference character drawn once in the constructor. The bitmap,
 * canvas and pixel buffers are reused across calls, so one instance should not serve two threads
 * at once.
 */
package com.example.android.softkeyboard.zenrizo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.emoji.text.EmojiCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

public class GlyphSupportChecker {
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final float emWidth;
    private final float missingGlyphWidth;
    private final int[] missingGlyphPixels;
    private final int[] renderedPixels;
    private final TextPaint textPaint = new TextPaint();

    public GlyphSupportChecker() {
        this.textPaint.setTextSize(10.0f);
        this.textPaint.setColor(Color.WHITE);
        // Every render uses this single 10×10 bitmap, so both pixel arrays hold 10 × 10 = 100
        // entries.
        this.bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.renderedPixels = new int[100];
        this.emWidth = this.textPaint.measureText("m");
        this.missingGlyphWidth = this.textPaint.measureText("\ufffe");
        this.missingGlyphPixels = new int[100];
        renderToPixels("\ufffe", this.missingGlyphPixels);
    }

    private void renderToPixels(String text, int[] pixels) {
        this.canvas.drawColor(Color.BLACK);
        // The layout wraps at 10 px, the bitmap width, and draws with a fresh copy of the shared
        // paint.
        new StaticLayout(text, new TextPaint(this.textPaint), 10, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).draw(this.canvas);
        this.bitmap.getPixels(pixels, 0, 10, 0, 0, 10, 10);
    }

    public boolean supportsText(String text) {
        float partsWidth = 0.0f;
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 19 && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().hasEmojiGlyph(text);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return this.textPaint.hasGlyph(text);
        }
        float measureText = this.textPaint.measureText(text);
        if (measureText == 0.0f) {
            return false;
        }
        // Text that draws as one glyph should come out narrower than its parts drawn separately.
        // Text wider than two "m" widths is rejected, and so is text whose parts measure 10 + 10 =
        // 20 when the whole also measures 20.
        if (text.codePointCount(0, text.length()) > 1) {
            if (measureText > this.emWidth * 2.0f) {
                return false;
            }
            int i = 0;
            while (i < text.length()) {
                // charCount is the end index of this code point; it spans 2 chars for a surrogate
                // pair, so a supplementary character is measured whole.
                int charCount = i + Character.charCount(text.codePointAt(i));
                partsWidth += this.textPaint.measureText(text, i, charCount);
                i = charCount;
            }
            if (measureText >= partsWidth) {
                return false;
            }
        }
        // Any width other than the reference character's counts as supported; only an exact match
        // goes on to the pixel test.
        if (measureText != this.missingGlyphWidth) {
            return true;
        }
        // Same width as the missing-glyph character: compare the rendered pixels as well.
        try {
            renderToPixels(text, this.renderedPixels);
            return !Arrays.equals(this.renderedPixels, this.missingGlyphPixels);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return true;
        }
    }
}
