/*
 * Displays an image loaded through Glide from a URL and sizes itself from the measured height and
 * the ratio given to setGifSize. loadGif builds the request and hands it to the one
 * GifImageTarget. That target's getSize calls are answered at once when both measured dimensions
 * are positive; otherwise they are parked in pendingRequests until onLayout flushes them. The
 * target's callbacks switch between the loaded and failed scale types and keep the loaded flag.
 * After a successful load they notify the LoadCallback with this view and the last URL passed to
 * loadGif.
 */
package org.jalvino.gifex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.AppAssets;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an animated image from a URL. The width follows the image's aspect ratio for the measured
 * height, and size requests are held back until the view has been measured.
 */
public class GifImageView extends AppCompatImageView {

    /**
     * Glide size callbacks waiting for a layout; flushPending answers each one and then drops it.
     */
    private final List<SizeReadyCallback> pendingRequests = new ArrayList<>();
    /**
     * FIT_XY applies once an image is shown, and FIT_CENTER applies to placeholder and error
     * drawables.
     */
    private GifImageTarget target = new GifImageTarget(this, ScaleType.FIT_XY, ScaleType.FIT_CENTER);

    /**
     * -1 marks not yet measured. gifWidth and gifHeight stay 0 until setGifSize is called, and
     * onMeasure uses only their ratio.
     */
    private int measuredWidth = -1, measuredHeight = -1, gifWidth, gifHeight;

    private LoadCallback loadCallback;
    private boolean loaded;
    private String url;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lasts only until the target's first onLoadStarted sets its own scale type.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void flushPending(int width, int height) {
        for (SizeReadyCallback request : pendingRequests) {
            request.onSizeReady(width, height);
        }
        // Cleared after the loop so a later layout does not answer the same callbacks again.
        pendingRequests.clear();
    }

    void requestOrQueue(SizeReadyCallback request) {
        if (measuredHeight > 0 && measuredWidth > 0) {
            request.onSizeReady(measuredWidth, measuredHeight);
        } else {
            // contains compares with equals, so a target that asks twice before layout is queued
            // only once.
            if (!pendingRequests.contains(request)) {
                pendingRequests.add(request);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadGif(final String url, String thumbnailUrl, int gifImagePlaceHolder) {
        // Kept so the load callback can report which URL finished.
        this.url = url;
        DrawableTypeRequest<String> request = Glide.with(getContext())
                .load(url);
        // ALL caches both the source data and the transformed result on disk, so a repeat load of
        // the same URL can skip the network.
        request.diskCacheStrategy(DiskCacheStrategy.ALL);

        request.placeholder(gifImagePlaceHolder);
        // The placeholder is shown through onLoadStarted while loading, and this error asset is
        // shown through onLoadFailed when the request fails.
        request.error(AppAssets.error_placeholder);

        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e("GiphyImageView", "error while loading image into gif image view", e);
                // Returning false lets Glide go on to call the target's onLoadFailed with the
                // error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                    target,
                                    boolean isFromMemoryCache, boolean isFirstResource) {

                // Returning false leaves delivery to GifImageTarget.onResourceReady, which sets
                // loaded and fires the callback.
                return false;
            }
        });
        // The same target is reused for every call, so a new loadGif replaces the request already
        // bound to that target.
        request.into(getTarget());
    }

    public GifImageTarget getTarget() {
        return target;
    }

    /**
     * Only the ratio matters: setGifSize(400, 200) makes the view twice as wide as its measured
     * height, applied at the next measure pass.
     */
    public void setGifSize(int width, int height) {
        this.gifWidth = width;
        this.gifHeight = height;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stored before flushing so that callbacks queued after this point are answered at once if
        // both values are positive.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // Flushes with whatever was measured, even when a dimension is 0.
        flushPending(measuredWidth, measuredHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is never read. For example, 400x200 at height 150 gives width 300. With
        // both sizes still 0, the float ratio is NaN and the width becomes 0.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = computeWidth(gifWidth, gifHeight, measuredHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCreativeLoadStatusCallBack(LoadCallback callBack) {
        this.loadCallback = callBack;
    }

    /**
     * Glide target bound to this view. It routes size requests through requestOrQueue and writes
     * the outer view's loaded flag and scale type.
     */
    class GifImageTarget extends GlideDrawableImageViewTarget {

        private ScaleType loadedScaleType;
        private ScaleType failedScaleType;

        public GifImageTarget(ImageView view, ScaleType loadedScaleType, ScaleType failedScaleType) {
            super(view);
            this.loadedScaleType = loadedScaleType;
            this.failedScaleType = failedScaleType;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Failure and the placeholder both restore failedScaleType and clear loaded.
            // isLoaded() then stays false until onResourceReady runs again.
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
            // Glide's request waits here until requestOrQueue sees positive measured dimensions or
            // onLayout flushes the queue.
            requestOrQueue(request);
        }

        @Override
        public void onResourceReady(GlideDrawable
                              resource, GlideAnimation<? super GlideDrawable> transition) {
            // The scale type is set before super.onResourceReady receives the drawable. loaded turns
            // true only afterwards, and the callback runs last, so it sees isLoaded() as true.
            setScaleType(loadedScaleType);
            super.onResourceReady(resource, transition);
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onGifLoaded(GifImageView.this, url);
            }
        }
    }

    public interface LoadCallback {
        void onGifLoaded(View view, String url);
    }


    /**
     * Float arithmetic keeps the fraction until the end, and the cast then truncates, so 333.9
     * becomes 333.
     */
    private int computeWidth(int srcWidth, int srcHeight, int newHeight) {
        return (int) (((float) srcWidth / (float) srcHeight) * ((float) newHeight));
    }
}
