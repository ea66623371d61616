/*
 * Lays its items out in a grid whose column count follows the measured width; each measure pass
 * divides the width by the columnWidth attribute.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView
{
    private GridLayoutManager layoutManager;
    /**
     * Pixel width of one column, read from android:columnWidth. -1 means unset, and the grid then
     * stays at the single span set in initAttributes.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initAttributes( context, attrs );
    }

    private void initAttributes( Context context, AttributeSet attrs )
    {
        if( attrs != null )
        {
            int[] attrsArray = { android.R.attr.columnWidth };
            TypedArray array = context.obtainStyledAttributes( attrs, attrsArray );
            columnWidth = array.getDimensionPixelSize(0, -1 );
            array.recycle();
        }
        layoutManager = new GridLayoutManager( getContext(), 1 );
        setLayoutManager( layoutManager );
    }

    @Override
    protected void onMeasure( int widthSpec, int heightSpec )
    {
        super.onMeasure( widthSpec, heightSpec );
        if( columnWidth > 0 )
        {
            // A width of 1080 px with columnWidth 200 gives 5 spans; a width narrower than one
            // column, such as 150, still gives 1 because of the max.
            int spanCount = Math.max( 1, getMeasuredWidth() / columnWidth );
            layoutManager.setSpanCount( spanCount );
        }
    }
}
