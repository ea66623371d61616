package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import c.b.a.g_2;

import app.AppAssets;
import app.LayoutIds;
import app.ViewIds;

import app.model.GifItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import k.l.f_2;

import org.jalvino.gifex.view.GifImageView;

/**
 * Adapter that shows one GifImageView row per GifItem. Every position reports TYPE_IMAGE, so all
 * holders are GifViewHolder.
 */
public class GifAdapter extends RecyclerView.g_2<RecyclerView.d0> {

    public interface ItemClickListener {
        void onItemClick(GifItem gif, int pos);
    }

    private static final int TYPE_IMAGE = 1;

    private final List<GifItem> items;

    private ItemClickListener listener;

    private final GifImageView.CreativeLoadStatusCallBack loadStatusCallback;

    private int placeholderType;

    public GifAdapter(Context context, List<GifItem> items, ItemClickListener listener,
                      GifImageView.CreativeLoadStatusCallBack loadStatusCallback, int placeholderType) {
        this.items = items;
        this.listener = listener;
        this.loadStatusCallback = loadStatusCallback;
        this.placeholderType = placeholderType;
    }

    /**
     * Runs when a holder is recycled. For image holders, both the gif view and the attribution
     * view are passed to g_2.g. Holders of any other type are left alone.
     */
    @Override
    public void B(RecyclerView.d0 holder) {
        super.B(holder);
        // Checking the type first keeps the cast to GifViewHolder below from failing.
        if (holder.s() != TYPE_IMAGE) {
            return;
        }
        final ImageView gifView = ((GifViewHolder) holder).gifView;
        final ImageView poweredByView = ((GifViewHolder) holder).poweredByView;
        c.b.a.g_2.g(gifView);
        c.b.a.g_2.g(poweredByView);
    }

    @Override
    public int f() {
        return items.size();
    }

    @Override
    public int h(int position) {
        return TYPE_IMAGE;
    }

    @Override
    public void u(RecyclerView.d0 holder, int position) {
        if (h(position) != TYPE_IMAGE) {
            return;
        }
        // Items are read from the list given to the constructor, not from a copy. The list must
        // still hold this position when the row binds.
        final GifItem gif = items.get(validatePosition(position));
        final GifViewHolder gifViewHolder = ((GifViewHolder) holder);
        gifViewHolder.gifView.setDimensions(gif.getWidth(), gif.getHeight());
        gifViewHolder.gifView.setCreativeLoadStatusCallBack(loadStatusCallback);
        // Zero means no placeholder was chosen. It is replaced once with the asset default, and
        // that value is kept for all later binds.
        if (placeholderType == 0) {
            placeholderType = AppAssets.placeholder_picture_type;
        }
        gifViewHolder.gifView.loadGif(gif.getDisplayUrl(),
                gif.getThumbnailUrl(), placeholderType);
        // The attribution image loads only for a positive resource id. Zero means the item has no
        // attribution.
        if (gif.getPoweredByResId() > 0) {
            c.b.a.c_2 requestBuilder =
                    g_2.w(gifViewHolder.gifView.getContext()).x(gif.getPoweredByResId());
            requestBuilder.N();
            requestBuilder.n(gifViewHolder.poweredByView);
        }
    }

    @Override
    public RecyclerView.d0 w(ViewGroup parent, int viewType) {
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

    /**
     * Returns the position unchanged.
     */
    private int validatePosition(int pos) {
        return pos;
    }

    /**
     * Holds the gif view and the attribution view, and filters clicks before they reach the
     * listener.
     */
    public class GifViewHolder extends RecyclerView.d0 {

        private GifImageView gifView;

        private ImageView poweredByView;

        public GifViewHolder(View view) {
            super(view);
            gifView = (GifImageView) view.findViewById(ViewIds.gif_image_view);
            poweredByView = (ImageView) view.findViewById(ViewIds.powered_by_image_view);
            // clicks pass only once the gif is loaded, at most one per second
            c.f.a.b.a_2.a(view)
                    .b(new f_2<Void, Boolean>() {
                        @Override
                        public Boolean call(Void aVoid) {
                            // A click passes only once the gif reports it has loaded.
                            return gifView.isLoaded();
                        }
                    })
                    .t(1, TimeUnit.SECONDS)
                    .p(new k.l.b_2<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The listener gets a 1-based position. For example, adapter position
                            // 0 is reported as 1.
                            final int pos = o();
                            if (null != listener) {
                                listener.onItemClick(items.get(validatePosition(pos)), pos + 1);
                            }
                        }
                    });
        }
    }
}
