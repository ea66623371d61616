/*
 * Puts a gap of spacing pixels on the left of every RecyclerView item, so with a gap of 8 px the
 * items sit 8 px apart and the first sits 8 px from the left edge.
 */
package com.example.android.softkeyboard.zenrizo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this(spacing, 1);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.left = this.spacing;
    }

    public SpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
    }
}
