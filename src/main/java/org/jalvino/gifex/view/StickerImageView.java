/*
 * Displays a sticker loaded through Glide, with the width following the sticker's intrinsic aspect
 * ratio at the measured height. StickerTarget's getSize is answered once both measured dimensions
 * are positive; otherwise it waits in a queue until a layout produces positive dimensions. On
 * success the target records the drawable's intrinsic size, switches to the loaded scale type,
 * sets loaded and then notifies the shared GifImageView.LoadCallback. Load start and load failure
 * both go back to the failed scale type.
 */
package org.jalvino.gifex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a sticker image. The width follows the image's aspect ratio for the measured height, and
 * size requests are held back until the view has been measured.
 */
public class StickerImageView extends AppCompatImageView {

    /**
     * Size callbacks from StickerTarget that wait for positive dimensions; the list is emptied
     * after each flush.
     */
    private final List<SizeReadyCallback> pendingRequests = new ArrayList<>();
    /**
     * FIT_XY applies once a sticker is shown, and FIT_CENTER applies to placeholder and error
     * drawables.
     */
    private StickerTarget target = new StickerTarget(this, ScaleType.FIT_XY, ScaleType.FIT_CENTER);

    /**
     * -1 means not yet measured. stickerWidth and stickerHeight stay 0 until a sticker has loaded.
     */
    private int measuredWidth = -1, measuredHeight = -1, stickerWidth, stickerHeight;

    private GifImageView.LoadCallback loadCallback;
    private boolean loaded;
    private String url;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lasts only until the target's first onLoadStarted sets its own scale type.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void flushPending(int width, int height) {
        for (SizeReadyCallback request : pendingRequests) {
            request.onSizeReady(width, height);
        }
        // Cleared so that each callback is answered only once.
        pendingRequests.clear();
    }

    void requestOrQueue(SizeReadyCallback request) {
        if (measuredHeight > 0 && measuredWidth > 0) {
            request.onSizeReady(measuredWidth, measuredHeight);
        } else {
            // A request that is already queued, compared with equals, is not added a second time.
            if (!pendingRequests.contains(request)) {
                pendingRequests.add(request);
            }
        }
    }

    public StickerTarget getTarget() {
        return target;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // A zero-size layout leaves the queue waiting, so callbacks are only ever given positive
        // sizes.
        if (measuredWidth > 0 && measuredHeight > 0) flushPending(measuredWidth, measuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is used. Width follows the sticker's aspect ratio: 300x150 at
        // height 80 gives 160; until a sticker has loaded the view is square.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = stickerHeight > 0 ? computeWidth(stickerWidth, stickerHeight, measuredHeight) : measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Fired from StickerTarget.onResourceReady with this view after each successful load.
     */
    public void setCreativeLoadStatusCallBack(GifImageView.LoadCallback callBack) {
        this.loadCallback = callBack;
    }

    /**
     * Target bound to this view; its callbacks write the outer view's sticker size, scale type and
     * loaded flag.
     */
    class StickerTarget extends GlideDrawableImageViewTarget {

        private ScaleType loadedScaleType;
        private ScaleType failedScaleType;

        public StickerTarget(ImageView view, ScaleType loadedScaleType, ScaleType failedScaleType) {
            super(view);
            this.loadedScaleType = loadedScaleType;
            this.failedScaleType = failedScaleType;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Error and placeholder drawables use failedScaleType, and loaded stays false until a
            // later success.
            setScaleType(failedScaleType);
            loaded = false;
            super.onLoadFailed(e, errorDrawable);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            setScaleType(failedScaleType);
            loaded = false;
            super.onLoadStarted(placeholder);
        }

        @Override
        public void getSize(SizeReadyCallback request) {
            // Glide waits here until both measured dimensions are positive.
            requestOrQueue(request);
        }

        @Override
        public void onResourceReady(GlideDrawable
                              resource, GlideAnimation<? super GlideDrawable> transition) {
            // Size and scale type first, then super.onResourceReady, then loaded. The callback runs
            // last and sees isLoaded() as true.
            stickerWidth = resource.getIntrinsicWidth();
            // Stored for later measure passes, which use the ratio only once stickerHeight is
            // positive.
            stickerHeight = resource.getIntrinsicHeight();
            setScaleType(loadedScaleType);
            super.onResourceReady(resource, transition);
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onGifLoaded(StickerImageView.this, url);
            }
        }
    }

    private int computeWidth(int srcWidth, int srcHeight, int newHeight) {
        // Float division keeps the fraction and the cast truncates: 300/150*81 gives 162, and
        // 100/3*10 = 333.33 gives 333.
        return (int) (((float) srcWidth / (float) srcHeight) * ((float) newHeight));
    }
}
