// Stand-in for CropImageView of the Android Image Cropper (com.theartofdev.edmodo:
// android-image-cropper), which no registry here serves. It shows a bitmap fitted into the view
// with a crop window over it; the window can be dragged, or resized by a corner, and
// getCroppedImage cuts that window out of the bitmap. The crop window is kept in bitmap pixels
// and starts as the whole bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_LEFT_TOP = 2;
    private static final int DRAG_RIGHT_TOP = 3;
    private static final int DRAG_LEFT_BOTTOM = 4;
    private static final int DRAG_RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    // Crop window in bitmap pixels.
    private final Rect cropRect = new Rect();
    // Where the bitmap is drawn in the view, and the view pixels per bitmap pixel.
    private final RectF imageBounds = new RectF();
    private float scale = 1f;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;

    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;
    // The dragged window in bitmap pixels, kept as floats so slow drags are not lost to rounding.
    private final RectF dragRect = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap and resets the crop window to the whole bitmap. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            // The window starts as the whole bitmap in this stub, while the library's view by
            // default starts it inset from the image edges.
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        dragMode = DRAG_NONE;
        invalidate();
    }

    /** The crop window in bitmap pixels, or null when there is no bitmap. */
    public Rect getCropRect() {
        return bitmap == null ? null : new Rect(cropRect);
    }

    /**
     * Sets the crop window in bitmap pixels; it is clipped to the bitmap, and an empty or
     * outside window selects the whole bitmap. Ignored while there is no bitmap.
     */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        Rect clipped = new Rect(rect);
        if (!clipped.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            clipped.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        cropRect.set(clipped);
        invalidate();
    }

    /** The part of the bitmap inside the crop window, or null when there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height());
    }

    private void layoutImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - drawnWidth) / 2f;
        float top = getPaddingTop() + (height - drawnHeight) / 2f;
        imageBounds.set(left, top, left + drawnWidth, top + drawnHeight);
    }

    private RectF cropInView() {
        return new RectF(imageBounds.left + cropRect.left * scale,
                imageBounds.top + cropRect.top * scale,
                imageBounds.left + cropRect.right * scale,
                imageBounds.top + cropRect.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        layoutImage();
        canvas.drawBitmap(bitmap, null, imageBounds, null);
        RectF crop = cropInView();
        // Shade the image outside the window, then frame the window.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, crop.top, shadePaint);
        canvas.drawRect(imageBounds.left, crop.bottom, imageBounds.right, imageBounds.bottom, shadePaint);
        canvas.drawRect(imageBounds.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, imageBounds.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                layoutImage();
                dragMode = pickDragMode(cropInView(), x, y);
                if (dragMode == DRAG_NONE) {
                    return false;
                }
                dragRect.set(cropRect);
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode != DRAG_NONE) {
                    dragBy((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Only a corner or the inside of the window starts a drag here, while the library's view also
     * resizes the window from a touch on one of its edges.
     */
    private int pickDragMode(RectF crop, float x, float y) {
        if (near(x, y, crop.left, crop.top)) return DRAG_LEFT_TOP;
        if (near(x, y, crop.right, crop.top)) return DRAG_RIGHT_TOP;
        if (near(x, y, crop.left, crop.bottom)) return DRAG_LEFT_BOTTOM;
        if (near(x, y, crop.right, crop.bottom)) return DRAG_RIGHT_BOTTOM;
        return crop.contains(x, y) ? DRAG_MOVE : DRAG_NONE;
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        return Math.abs(x - cornerX) <= touchRadius && Math.abs(y - cornerY) <= touchRadius;
    }

    /** Moves the window, or one of its corners, by (dx, dy) bitmap pixels, keeping it on the bitmap. */
    private void dragBy(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // The window never gets smaller than two touch radii on screen, nor than one pixel.
        float minSize = Math.max(1f, 2 * touchRadius / scale);
        RectF r = dragRect;
        if (dragMode == DRAG_MOVE) {
            dx = Math.max(-r.left, Math.min(width - r.right, dx));
            dy = Math.max(-r.top, Math.min(height - r.bottom, dy));
            r.offset(dx, dy);
        } else {
            if (dragMode == DRAG_LEFT_TOP || dragMode == DRAG_LEFT_BOTTOM) {
                r.left = Math.max(0f, Math.min(r.right - minSize, r.left + dx));
            } else {
                r.right = Math.min(width, Math.max(r.left + minSize, r.right + dx));
            }
            if (dragMode == DRAG_LEFT_TOP || dragMode == DRAG_RIGHT_TOP) {
                r.top = Math.max(0f, Math.min(r.bottom - minSize, r.top + dy));
            } else {
                r.bottom = Math.min(height, Math.max(r.top + minSize, r.bottom + dy));
            }
        }
        Rect rounded = new Rect();
        r.round(rounded);
        if (!rounded.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rounded.isEmpty()) {
            return;
        }
        cropRect.set(rounded);
    }
}
