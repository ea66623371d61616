package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds fixed spacing to the left of each item.
 */
public class SpaceItemDecoration extends RecyclerView.n {

    private int spacing = 0;

    public SpaceItemDecoration(int spacing) {
        this(spacing, 1);
    }

    public SpaceItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
    }

    /**
     * Only the left inset is set. The other edges keep whatever values outRect already holds.
     */
    @Override
    public void e(Rect outRect, View view, RecyclerView parent, RecyclerView.a0 state) {
        outRect.left = spacing;
    }
}
