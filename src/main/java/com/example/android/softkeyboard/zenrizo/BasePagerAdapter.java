/*
 * Adapts a ViewPager to pages that subclasses build as plain views: instantiateItem asks
 * createPage for the view, adds it to the pager and returns that same view as the page key.
 * Because of that, isViewFromObject can match by identity and destroyItem can remove the page by
 * casting the key back to a View.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {
    private Context context = null;

    public abstract View createPage(int position);

    public BasePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View page = createPage(position);
        viewGroup.addView(page);
        return page;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
