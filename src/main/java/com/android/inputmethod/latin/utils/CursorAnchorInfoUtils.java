/*
 * Builds a CursorAnchorInfo describing a TextView's selection, composing text and cursor in screen
 * coordinates. extractFromTextView checks the platform level and wraps the result of
 * extractFromTextViewInternal, which reads the view's Layout, shifts layout coordinates into view
 * coordinates and sets a matrix that places them on screen. isPositionVisible decides, per point,
 * whether the view and every ancestor would show it.
 */
package com.android.inputmethod.latin.utils;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.CursorAnchorInfo;
import android.widget.TextView;

import com.android.inputmethod.compat.AndroidVersion;
import com.android.inputmethod.compat.CursorAnchorInfoCompat;

/**
 * A group of helper methods to deal with {@link android.view.inputmethod.CursorAnchorInfo}.
 */
public final class CursorAnchorInfoUtils {
    private CursorAnchorInfoUtils() {
        // Not called.
    }

    /**
     * Extracts {@link CursorAnchorInfoCompat} from {@link TextView.getLayout()}.
     * @param text {@link TextView} where {@link CursorAnchorInfoCompat} is collected from.
     * @return {@link CursorAnchorInfoCompat} collected from {@link TextView}.
     */
    public static CursorAnchorInfoCompat extractFromTextView(final TextView text) {
        // CursorAnchorInfo exists from API 21, so below that no info is built at all.
        if (AndroidVersion.SDK_INT < 21) {
            return null;
        }
        return CursorAnchorInfoCompat.of(extractFromTextViewInternal(text));
    }

    @TargetApi(21)
    private static CursorAnchorInfo extractFromTextViewInternal(TextView text) {
        // Returns null if text is not laid out yet.
        final Layout layout = text.getLayout();
        if (layout == null) {
            return null;
        }

        // Selection offsets come from TextView and are -1 when there is no selection; the
        // insertion marker below is only set when selectionStart is non-negative.
        final CursorAnchorInfo.Builder builder = new CursorAnchorInfo.Builder();
        final int selectionStart = text.getSelectionStart();
        final int selectionEnd = text.getSelectionEnd();
        builder.setSelectionRange(selectionStart, selectionEnd);

        // The view's matrix is copied so postTranslate does not change the view's own transform;
        // after translating by the on-screen location it maps the view-local coordinates given to
        // the builder onto the screen.
        final Matrix matrix = new Matrix(text.getMatrix());
        final int[] textViewLocation = new int[2];
        text.getLocationOnScreen(textViewLocation);
        matrix.postTranslate(textViewLocation[0], textViewLocation[1]);
        builder.setMatrix(matrix);

        // composing text bounds.
        if (layout.getLineCount() == 0) {
            return null;
        }
        final Rect lineBoundsInLayout = new Rect();
        final Rect lineBoundsInView = new Rect();
        layout.getLineBounds(0, lineBoundsInLayout);
        text.getLineBounds(0, lineBoundsInView);
        final float viewLayoutLeftTopDeltaX =
                lineBoundsInView.left - lineBoundsInLayout.left - text.getScrollX();
        final float viewLayoutLeftTopDeltaY =
                lineBoundsInView.top - lineBoundsInLayout.top - text.getScrollY();
        final CharSequence fullText = text.getText();
        if (fullText instanceof Spannable) {
            final Spannable spannable = (Spannable) fullText;
            // Starting with start at the text length and end at 0 means that finding no composing
            // span leaves start >= end; several composing spans merge into their union, so spans
            // [3,7) and [5,9) give [3,9).
            int composingTextStart = fullText.length();
            int composingTextEnd = 0;
            for (Object span : spannable.getSpans(0, fullText.length(), Object.class)) {
                if ((spannable.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                    composingTextStart =
                            Math.min(composingTextStart, spannable.getSpanStart(span));
                    composingTextEnd =
                            Math.max(composingTextEnd, spannable.getSpanEnd(span));
                }
            }
            final boolean hasComposingText =
                    0 <= composingTextStart && composingTextStart < composingTextEnd;
            if (hasComposingText) {
                builder.setComposingText(composingTextStart,
                        fullText.subSequence(composingTextStart, composingTextEnd));
                final int firstLine = layout.getLineForOffset(composingTextStart);
                // End is exclusive, so the last composing character is at end - 1; using end
                // itself could pick the following line when the span stops exactly at a line end.
                final int lastLine = layout.getLineForOffset(composingTextEnd - 1);
                for (int line = firstLine; line <= lastLine; ++line) {
                    final int lineStart = layout.getLineStart(line);
                    final int lineEnd = layout.getLineEnd(line);
                    // Clips the composing range to this line, so each line measures only its own
                    // characters.
                    final int offsetStart = Math.max(lineStart, composingTextStart);
                    final int offsetEnd = Math.min(lineEnd, composingTextEnd);
                    final boolean isLtrParagraph =
                            layout.getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT;
                    final float[] widths = new float[offsetEnd - offsetStart];
                    layout.getPaint().getTextWidths(fullText, offsetStart, offsetEnd, widths);
                    final float top = layout.getLineTop(line);
                    final float bottom = layout.getLineBottom(line);
                    for (int offset = offsetStart; offset < offsetEnd; ++offset) {
                        final float charWidth = widths[offset - offsetStart];
                        final boolean isRtl = layout.isRtlCharAt(offset);
                        final float primaryHorizontal = layout.getPrimaryHorizontal(offset);
                        final float secondaryHorizontal = layout.getSecondaryHorizontal(offset);
                        float left;
                        float right;
                        // Characters matching the paragraph direction are placed from their
                        // primary horizontal, the others from their secondary horizontal; an LTR
                        // character extends rightwards from that x by its width and an RTL one
                        // leftwards, e.g. an RTL character in an LTR paragraph spans secondary -
                        // width to secondary.
                        if (isLtrParagraph) {
                            // Paragraph is LTR.
                            if (isRtl) {
                                left = secondaryHorizontal - charWidth;
                                right = secondaryHorizontal;
                            } else {
                                left = primaryHorizontal;
                                right = primaryHorizontal + charWidth;
                            }
                        } else {
                            // Paragraph is RTL.
                            if (!isRtl) {
                                left = secondaryHorizontal;
                                right = secondaryHorizontal + charWidth;
                            } else {
                                left = primaryHorizontal - charWidth;
                                right = primaryHorizontal;
                            }
                        }
                        left += viewLayoutLeftTopDeltaX;
                        right += viewLayoutLeftTopDeltaX;
                        final float charTop = top + viewLayoutLeftTopDeltaY;
                        final float charBottom = bottom + viewLayoutLeftTopDeltaY;

                        // Only the top-left and bottom-right corners are tested: both visible sets
                        // only the visible flag, neither sets only the invisible flag, and one of
                        // each sets both.
                        final boolean isTopVisible = isPositionVisible(text, left, charTop);
                        final boolean isBottomVisible = isPositionVisible(text, right, charBottom);
                        int flags = 0;
                        if (isTopVisible || isBottomVisible) {
                            flags |= CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION;
                        }
                        if (!isTopVisible || !isBottomVisible) {
                            flags |= CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION;
                        }
                        if (isRtl) {
                            flags |= CursorAnchorInfo.FLAG_IS_RTL;
                        }
                        builder.addCharacterBounds(offset, left, charTop, right, charBottom, flags);
                    }
                }
            }
        }

        // Insertion marker.
        if (selectionStart >= 0) {
            final int line = layout.getLineForOffset(selectionStart);
            // The marker uses one x for top and bottom, so visibility is tested along a vertical
            // line at the cursor position.
            float left = layout.getPrimaryHorizontal(selectionStart) + viewLayoutLeftTopDeltaX;
            float top = layout.getLineTop(line) + viewLayoutLeftTopDeltaY;
            float baseline = layout.getLineBaseline(line) + viewLayoutLeftTopDeltaY;
            float bottom = layout.getLineBottom(line) + viewLayoutLeftTopDeltaY;

            final boolean isTopVisible = isPositionVisible(text, left, top);
            final boolean isBottomVisible = isPositionVisible(text, left, bottom);
            int flags = 0;
            if (isTopVisible || isBottomVisible) {
                flags |= CursorAnchorInfo.FLAG_HAS_VISIBLE_REGION;
            }
            if (!isTopVisible || !isBottomVisible) {
                flags |= CursorAnchorInfo.FLAG_HAS_INVISIBLE_REGION;
            }
            if (layout.isRtlCharAt(selectionStart)) {
                flags |= CursorAnchorInfo.FLAG_IS_RTL;
            }
            builder.setInsertionMarkerLocation(left, top, baseline, bottom, flags);
        }

        return builder.build();
    }

    private static boolean isPositionVisible(final View view, final float localPositionX,
            final float localPositionY) {
        final float[] position = { localPositionX, localPositionY };
        // Walks from the view up through each View ancestor; at each level the point must lie
        // within that view's width and height, then is mapped through its matrix and shifted by
        // its left and top into the parent's coordinates.
        for (View current = view; current != null; ) {
            // The starting view's scroll is already folded into the caller's coordinates, so
            // scroll is subtracted only for ancestors.
            if (current != view) {
                position[0] -= current.getScrollX();
                position[1] -= current.getScrollY();
            }
            if (position[0] < 0 || position[1] < 0 || position[0] > current.getWidth()
                    || position[1] > current.getHeight()) {
                return false;
            }
            if (!current.getMatrix().isIdentity()) {
                current.getMatrix().mapPoints(position);
            }
            position[0] += current.getLeft();
            position[1] += current.getTop();
            final ViewParent parent = current.getParent();
            current = parent instanceof View ? (View)parent : null;
        }
        // Reaching a parent that is not a View ends the walk, meaning the point fell inside every
        // view on the way.
        return true;
    }
}
