/*
 * GIF panel with a horizontal header of category chips above a GifGalleryView. Categories come
 * from the gif_categories Remote Config string, or from a string resource when that string is
 * blank. Choosing a category, by tap or through loadCategory, builds a Tenor search request and
 * asks the gallery to load it, passing the gif_native_offset and gif_native_interval values from
 * Remote Config. A tap on a GIF in the gallery becomes a ZenrizoItem passed to the selection
 * listener, and onMeasure gives the header a fixed height and the gallery the rest.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardThemeHelper;
import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.model.GifItem;
import app.model.SearchParams;
import app.provider.GifProvider;

import java.util.ArrayList;

import org.jalvino.gifex.view.GifGalleryView;

public class GifsScreen extends LinearLayout implements GifAdapter.OnItemClickListener, GifGalleryView.MessageListener
{
    private GifGalleryView gifGalleryView;
    private RecyclerView recyclerView;
    private GifAdapter gifAdapter;
    private Context context;
    private ZenrizoPanel.OnZenrizoItemSelectionListener itemSelectionListener;
    /**
     * Header height in pixels, read from R.dimen.gif_header_height.
     */
    private int headerHeight;
    /**
     * Handles taps on GIFs inside the gallery; taps on category chips arrive in onItemClick below.
     */
    private app.ui.gallery.GifAdapter.ItemClickListener itemClickListener = new app.ui.gallery.GifAdapter.ItemClickListener()
    {
        @Override
        public void onItemClick( GifItem gifResult, int screenPosition )
        {
            GifsScreen.this.gifGalleryView.registerSelection( gifResult, "YOUR_TENOR_API_KEY" );
            gifResult.setDuration( 2 );
            ZenrizoItem zenrizoItem = null;
            if( gifResult != null && gifResult.getUrl() != null )
                zenrizoItem = new ZenrizoItem( gifResult.getUrl(),
                        gifAdapter.getSelectedItem().getText(),
                        screenPosition );
            // The listener is called even when zenrizoItem is null, that is, when the result has
            // no URL.
            itemSelectionListener.onZenrizoSelected(zenrizoItem);
            Settings.getInstance().generateAudioHapticFeedback( 0, null );
        }
    };
    private GifGalleryView.MessageListener galleryListener = new GifGalleryView.MessageListener()
    {
        @Override
        public void onMessage( String message )
        {

        }
    };

    /**
     * Builds the search for one query, with a retry count of 50 and Tenor as the provider.
     */
    private SearchParams buildSearchRequest( String query )
    {
        SearchParams searchParams = new SearchParams();
        searchParams.clientKey = "YOUR_TENOR_API_KEY";
        if( FileUtils.getTotalMemoryMb( getContext() ) >= 2048L )
            searchParams.maxResults = 100;
        else
            searchParams.maxResults = 15;
        searchParams.maxResults = 100;
        searchParams.query = query;
        searchParams.retryCount = 50;
        searchParams.provider = GifProvider.TENOR;
        return searchParams;
    }

    /**
     * Trims each piece and drops blank ones, so " trending, ,cats " split on commas gives
     * ["trending", "cats"].
     */
    private ArrayList<String> splitNonBlank( String[] words )
    {
        ArrayList<String> nonBlank = new ArrayList<>();
        for( String word : words )
            if( word.trim()
                    .isEmpty() )
                continue;
            else
                nonBlank.add( word.trim() );
        return nonBlank;
    }

    /**
     * The same list object is handed to GifAdapter in setUpViews, and loadCategories refills it in
     * place.
     */
    private ArrayList<GifResult> categoryList = new ArrayList<>();

    public GifsScreen( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        readAttributes( context, attrs );
        setContext( context );
    }

    private void setContext( Context context )
    {
        this.context = context;
    }

    private void setUpViews()
    {
        boolean isDarkTheme = KeyboardThemeHelper.isDarkTheme( context );
        gifGalleryView = findViewById( R.id.gif_gallery );
        gifGalleryView.setDarkTheme( isDarkTheme );
        LinearLayoutManager layoutManager = new LinearLayoutManager( getContext(), LinearLayoutManager.HORIZONTAL, false );
        SpacingDecoration decoration = new SpacingDecoration( FileUtils.dpToPx( getContext(), 12 ) );
        recyclerView = findViewById( R.id.header_recycler_view );
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.addItemDecoration( decoration );
        int listViewBackgroundColor, textColor;
        if( isDarkTheme )
        {
            listViewBackgroundColor = getResources().getColor( R.color.gif_category_background_dark );
            textColor = getResources().getColor( R.color.gif_category_text_dark );
        }
        else
        {
            listViewBackgroundColor = getResources().getColor( R.color.gif_category_background_light );
            textColor = getResources().getColor( R.color.gif_category_text_light );
        }
        // The header colors follow the keyboard theme: the dark pair for dark themes, the light
        // pair otherwise.
        gifAdapter = new GifAdapter( categoryList, isDarkTheme, listViewBackgroundColor, textColor );
        gifAdapter.setOnItemClickListener( this );
        recyclerView.setAdapter( gifAdapter );
    }

    /**
     * The header gets exactly headerHeight and the gallery gets whatever height is left, so 300 px
     * available with a 48 px header measures the gallery at 252. A GONE child is skipped and takes
     * no height.
     */
    private int measureContent( int widthSize, int heightSize )
    {
        int headerMeasuredHeight = 0;
        if( recyclerView.getVisibility() != View.GONE )
        {
            int widthSpec = MeasureSpec.makeMeasureSpec( widthSize, MeasureSpec.EXACTLY );
            int heightSpec = MeasureSpec.makeMeasureSpec( headerHeight, MeasureSpec.EXACTLY );
            recyclerView.measure( widthSpec, heightSpec );
            headerMeasuredHeight = headerHeight;
            heightSize -= headerMeasuredHeight;
        }
        int galleryHeight = 0;
        if( gifGalleryView.getVisibility() != View.GONE )
        {
            int widthSpec = MeasureSpec.makeMeasureSpec( widthSize, MeasureSpec.EXACTLY );
            int heightSpec = MeasureSpec.makeMeasureSpec( heightSize, MeasureSpec.EXACTLY );
            gifGalleryView.measure( widthSpec, heightSpec );
            galleryHeight = gifGalleryView.getMeasuredHeight();
        }
        return headerMeasuredHeight + galleryHeight;
    }

    private void loadCategories()
    {

        ArrayList<String> categories = splitNonBlank( FirebaseRemoteConfig.getInstance().getString("gif_categories")
                .split( "," ) );
        // A blank or all-comma config value falls back to the default categories resource.
        if( categories.isEmpty() )
            categories =
                    splitNonBlank( getContext().getString( R.string.gif_default_categories )
                                    .split("," ));
        categoryList.clear();
        for( String category : categories )
            categoryList.add( new GifResult( category, category.toLowerCase().equals( "trending" ) ?
                    GifResult.Category.TRENDING : GifResult.Category.NORMAL ) );
    }

    private void readAttributes( Context context, AttributeSet attrs )
    {
        // The color is read and thrown away.
        TypedArray a = context.obtainStyledAttributes( attrs, Styleables.Keyboard_Key, R.attr.keyboardStyle, R.style.Keyboard );
        a.getColor( 5, Color.TRANSPARENT );
        a.recycle();
    }

    private void showGallery()
    {
        if( gifGalleryView.getVisibility() == View.GONE )
            gifGalleryView.setVisibility( View.VISIBLE );
    }

    @Override
    public void onItemClick( GifResult category, int position )
    {
        FirebaseEventLogger.logCategorySelected( getContext(), false, category.getText(), position );
        showGallery();
        SearchParams searchParams = buildSearchRequest( category.getText() );
        gifGalleryView.loadGifs( searchParams, itemClickListener, galleryListener, Settings.getInstance().hasPurchased(), (int) FirebaseRemoteConfig.getInstance().getLong( "gif_native_offset" ), (int) FirebaseRemoteConfig.getInstance().getLong( "gif_native_interval" ) );
    }

    /**
     * Needs at least one category, because get(0) throws on an empty list.
     */
    public void loadDefaultCategory()
    {
        loadCategory( categoryList.get( 0 ).getText() );
    }

    /**
     * Reloads the categories and searches for s, then marks position 0 in the header as selected
     * and scrolls back to the start.
     */
    public void loadCategory( String s )
    {
        loadCategories();
        showGallery();
        SearchParams searchParams = buildSearchRequest( s );
        gifGalleryView.loadGifs( searchParams, itemClickListener, galleryListener, Settings.getInstance().hasPurchased(), (int) FirebaseRemoteConfig.getInstance().getLong( "gif_native_offset" ), (int) FirebaseRemoteConfig.getInstance().getLong( "gif_native_interval" ) );
        gifAdapter.setItems( categoryList );
        gifAdapter.setSelectedPosition( 0 );
        recyclerView.scrollToPosition( 0 );
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Categories are loaded before setUpViews, so the header adapter starts with a filled
        // list.
        loadCategories();
        // headerHeight must be set before the first measure, because measureContent uses it.
        headerHeight = ( int ) getResources().getDimension( R.dimen.gif_header_height );
        setUpViews();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        // Children are measured against the space left inside the padding, after the
        // LinearLayout's own measure pass.
        int widthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int heightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        measureContent( widthSize, heightSize );
    }

    /**
     * Only turns hardware layering on; passing false leaves the current layer type unchanged.
     */
    public void setHardwareAcceleratedDrawingEnabled( boolean enabled )
    {
        if( !enabled )
            return;
        setLayerType( View.LAYER_TYPE_HARDWARE, null );
    }

    public void setOnZenrizoItemSelectionListener( ZenrizoPanel.OnZenrizoItemSelectionListener itemSelectionListener )
    {
         this.itemSelectionListener = itemSelectionListener;
    }

    @Override
    public void onMessage( String s )
    {

    }
}
