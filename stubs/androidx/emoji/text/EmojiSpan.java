// Stand-in for EmojiSpan of androidx.emoji (androidx.emoji:emoji), which no registry here serves
// for this build. EmojiCompat.process puts one over each emoji; it draws the emoji's text as is,
// with the platform font, and keeps the emoji in one piece in a layout.
package androidx.emoji.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class EmojiSpan extends ReplacementSpan {
    EmojiSpan() {
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        // Draws platform-font text, not the library's own emoji font.
        canvas.drawText(text, start, end, x, y, paint);
    }
}
