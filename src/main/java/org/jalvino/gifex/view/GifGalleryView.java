package org.jalvino.gifex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.GifItem;
import app.model.GifQuery;
import app.model.SearchParams;
import app.provider.registry.GifSourceFactory;
import app.res.AppAssets;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.gallery.GifAdapter;
import app.ui.gallery.GifSource;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A page of GIFs from the source the search params name, in a horizontal list; shows its progress
 * while a page loads and its no-result view when nothing came.
 */
public class GifGalleryView extends FrameLayout {

    /** Messages about the gallery (e.g. why nothing loaded). */
    public interface MessageListener {
        void onMessage(String message);
    }

    /**
     * Search results are posted through this handler, so views change only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GifItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private View progressBar;
    private TextView noResultView;
    private boolean darkTheme;
    private Subscription loading;
    private GifSource source;
    private GifQuery query;
    private MessageListener messageListener;
    /** Whether the last page brought GIFs, so that a next one may follow. */
    private boolean morePages;

    public GifGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.gif_gallery_view, this, true);
        recyclerView = findViewById(ViewIds.gifs_recycler_view);
        progressBar = findViewById(ViewIds.gifs_progress_bar);
        noResultView = findViewById(ViewIds.gifs_no_result_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Scrolled to the last GIF: the next page follows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // loading == null allows one request at a time. The isEmpty check stops an empty
                // list, where last is -1, from asking for a second page.
                if (morePages && loading == null && !items.isEmpty() && last >= items.size() - 1) loadPage();
            }
        });
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    /** Loads the first page for the params into the list, replacing what it showed. */
    public void loadGifs(SearchParams params, GifAdapter.ItemClickListener clickListener,
                         final MessageListener messageListener, boolean purchased, int adOffset, int adInterval) {
        // Unsubscribes the running search so it stops delivering. The pageQuery check drops
        // anything already posted.
        if (loading != null) loading.unsubscribe();
        SearchParams full = new SearchParams(params);
        query = new GifQuery(full);
        this.messageListener = messageListener;
        // Only "trending", in any case, selects trending mode.
        query.mode = "trending".equalsIgnoreCase(full.query) ? GifQuery.SearchMode.TRENDING : GifQuery.SearchMode.KEYWORD_BASED;
        items.clear();
        // A new adapter over the same items list. Later pages add to it and notify.
        recyclerView.setAdapter(new GifAdapter(getContext(), items, clickListener, null, AppAssets.placeholder_picture_type));
        progressBar.setVisibility(VISIBLE);
        noResultView.setVisibility(GONE);
        source = GifSourceFactory.getSource(full.provider);
        // Cleared so that the new request can take over loading.
        loading = null;
        loadPage();
    }

    /** Loads the page that follows the GIFs shown into the list. */
    private void loadPage() {
        // The offset is the number already shown. For example, with 25 GIFs shown, the next page
        // starts at 25.
        query.offset = items.size();
        // Captured so that callbacks of a replaced search see pageQuery != query and return.
        final GifQuery pageQuery = query;
        // observeOn posts every callback, so each one runs after loading is assigned here. Without
        // the post, a page delivered at once could clear loading before this assignment overwrote
        // it.
        loading = source.search(query)
                .observeOn(Schedulers.from(mainHandler::post))
                .subscribe(page -> {
                    if (pageQuery != query) return;
                    loading = null;
                    // A null or empty page ends paging until the next loadGifs.
                    morePages = page != null && !page.isEmpty();
                    if (page != null) items.addAll(page);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    showResult(messageListener, null);
                }, error -> {
                    if (pageQuery == query) endSearch(error.getMessage());
                }, () -> {
                    // A search that completes without a page (the sources drop empty answers).
                    if (pageQuery == query && loading != null) endSearch(null);
                });
    }

    /** The search ended without a page: nothing more follows. */
    private void endSearch(String error) {
        loading = null;
        morePages = false;
        showResult(messageListener, error);
    }

    private void showResult(MessageListener messageListener, String error) {
        progressBar.setVisibility(GONE);
        // The no-result view shows only while the list is empty, so a failed later page keeps the
        // GIFs already shown.
        noResultView.setVisibility(items.isEmpty() ? VISIBLE : GONE);
        // A null message, from a completion or from an error without one, tells the listener
        // nothing.
        if (error != null && messageListener != null) messageListener.onMessage(error);
    }

    /** Tells the source which GIF the user picked. */
    public void registerSelection(GifItem item, String searchTerm) {
        // source is null until the first loadGifs.
        if (source != null) source.onItemSelected(item, searchTerm);
    }
}
