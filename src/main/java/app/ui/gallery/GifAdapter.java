/*
 * Shows a list of GifItem as RecyclerView rows, each a GifImageView plus an attribution image.
 * onCreateViewHolder inflates the row and wires its click stream, onBindViewHolder sizes the gif
 * view and loads the gif, thumbnail and attribution, and onViewRecycled cancels those loads; taps
 * are forwarded to the ItemClickListener.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;

import app.res.AppAssets;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.model.GifItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

import org.jalvino.gifex.view.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(GifItem gif, int pos);
    }

    /**
     * getItemViewType returns this for every position, so every holder is created and treated as a
     * GifViewHolder.
     */
    private static final int TYPE_IMAGE = 1;

    /**
     * Held by reference, not copied, so the caller's later edits to the list show up here and the
     * caller must notify the adapter of them.
     */
    private final List<GifItem> items;

    private ItemClickListener listener;

    private final GifImageView.LoadCallback loadStatusCallback;

    private int placeholderType;

    public GifAdapter(Context context, List<GifItem> items, ItemClickListener listener,
                      GifImageView.LoadCallback loadStatusCallback, int placeholderType) {
        this.items = items;
        this.listener = listener;
        this.loadStatusCallback = loadStatusCallback;
        this.placeholderType = placeholderType;
    }

    /**
     * Runs when a holder is recycled. For image holders, both the gif view and the attribution
     * view are passed to Glide.clear. Holders of any other type are left alone.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() != TYPE_IMAGE) {
            return;
        }
        final ImageView gifView = ((GifViewHolder) holder).gifView;
        final ImageView poweredByView = ((GifViewHolder) holder).poweredByView;
        // Cancelling here keeps a Glide load still running for the old item from landing in the
        // row after it is rebound to another item, which matters most for poweredByView since bind
        // only loads it when the new item has attribution.
        Glide.clear(gifView);
        Glide.clear(poweredByView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_IMAGE) {
            return;
        }
        final GifItem gif = items.get(validatePosition(position));
        final GifViewHolder gifViewHolder = ((GifViewHolder) holder);
        gifViewHolder.gifView.setGifSize(gif.getWidth(), gif.getHeight());
        gifViewHolder.gifView.setCreativeLoadStatusCallBack(loadStatusCallback);
        // A 0 placeholder type is replaced once with the app default, and the field keeps that
        // value for all later binds.
        if (placeholderType == 0) {
            placeholderType = AppAssets.placeholder_picture_type;
        }
        gifViewHolder.gifView.loadGif(gif.getDisplayUrl(),
                gif.getThumbnailUrl(), placeholderType);
        // Items with poweredByResId 0, such as Zenrizo stickers, skip this load; poweredByView is
        // not reset here, so it depends on the clear in onViewRecycled.
        if (gif.getPoweredByResId() > 0) {
            DrawableTypeRequest<Integer> requestBuilder =
                    Glide.with(gifViewHolder.gifView.getContext()).load(gif.getPoweredByResId());
            requestBuilder.fitCenter();
            requestBuilder.into(gifViewHolder.poweredByView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final GifViewHolder viewHolder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_IMAGE: {
                final View imageView = inflater
                        .inflate(LayoutIds.recycler_item, parent, false);
                viewHolder = new GifViewHolder(imageView);
                break;
            }
            default:
                viewHolder = null;
        }
        return viewHolder;
    }

    private int validatePosition(int pos) {
        return pos;
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        private GifImageView gifView;

        private ImageView poweredByView;

        public GifViewHolder(View view) {
            super(view);
            gifView = (GifImageView) view.findViewById(ViewIds.gif_image_view);
            poweredByView = view.findViewById(ViewIds.powered_by_image_view);
            // clicks pass only once the gif is loaded, at most one per second
            RxView.clicks(view)
                    .filter(new Func1<Void, Boolean>() {
                        @Override
                        public Boolean call(Void aVoid) {
                            return gifView.isLoaded();
                        }
                    })
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new rx.functions.Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // Position is read at tap time, not when the holder is built, because
                            // a holder is rebound to different rows as it scrolls; the listener
                            // gets it plus 1, so the first row reports 1.
                            final int pos = getAdapterPosition();
                            if (null != listener) {
                                listener.onItemClick(items.get(validatePosition(pos)), pos + 1);
                            }
                        }
                    });
        }
    }
}
