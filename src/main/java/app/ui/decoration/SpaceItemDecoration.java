/*
 * Gives each RecyclerView item a left offset of spacing pixels; getItemOffsets sets only left, so
 * the other three sides keep the values outRect arrived with.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public SpaceItemDecoration(int spacing) {
        this(spacing, 1);
    }

    public SpaceItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
    }
}
