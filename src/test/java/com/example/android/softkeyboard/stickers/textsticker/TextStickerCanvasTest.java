/*
 * Checks the text sticker's line layout and rendering on a 512 px canvas. It calls the private
 * wrapText by reflection and measures each returned line again at that line's own font size.
 * Native graphics mode makes Robolectric measure and draw text with real fonts, so these widths
 * are meaningful.
 */
package com.example.android.softkeyboard.stickers.textsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.List;

/** The text sticker's layout: words wrap into lines that fit 512 px less the padding, each line as
 * large as fits (250 at most, 80 at least), at most four lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerCanvasTest {
    private final TextStickerCanvas canvas = new TextStickerCanvas(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().build());

    @SuppressWarnings("unchecked")
    private List<StickerTextModel> wrap(String text) throws Exception {
        // wrapText is private, so it is reached by reflection.
        Method wrapText = TextStickerCanvas.class.getDeclaredMethod("wrapText", String.class);
        wrapText.setAccessible(true);
        return (List<StickerTextModel>) wrapText.invoke(canvas, text);
    }

    private float width(StickerTextModel line) {
        // Measures on a copy of the measuring paint so that applyTextSize leaves the canvas's own
        // paint unchanged.
        Paint paint = new Paint(canvas.getMeasuringPaint());
        canvas.applyTextSize(paint, line.getFontSize());
        return paint.measureText(line.getText());
    }

    @Test
    public void wordsWrapIntoLinesThatFitAtTheLargestSize() throws Exception {
        List<StickerTextModel> one = wrap("hi");
        assertEquals(1, one.size());
        // A short word fits at the largest size, 250.
        assertEquals(250f, one.get(0).getFontSize(), 0);

        List<StickerTextModel> lines = wrap("good morning dear friends");
        assertTrue(lines.size() > 1);
        StringBuilder joined = new StringBuilder();
        for (StickerTextModel line : lines) {
            // 452 is 512 less the padding, 60 px in all.
            assertTrue(width(line) <= 452);
            assertTrue(line.getFontSize() >= 80 && line.getFontSize() <= 250);
            // Joining the lines with single spaces must give back the input, so no word is lost,
            // repeated or reordered.
            joined.append(joined.length() == 0 ? "" : " ").append(line.getText());
        }
        assertEquals("good morning dear friends", joined.toString());

        // A word too wide at the smallest size is split by characters.
        List<StickerTextModel> split = wrap("mmmmmmmmmmmmmmmmmmmm");
        assertTrue(split.size() > 1);
        for (StickerTextModel line : split) assertTrue(width(line) <= 452);

        // Short text renders into a 512 by 512 bitmap. Four words that each need splitting give
        // false, the case the four-line limit covers.
        assertTrue(canvas.renderSticker("good morning", 0));
        assertEquals(512, canvas.bitmap.getWidth());
        assertEquals(512, canvas.bitmap.getHeight());
        assertFalse(canvas.renderSticker("mmmmmmmmmm mmmmmmmmmm mmmmmmmmmm mmmmmmmmmm", 0));
    }
}
