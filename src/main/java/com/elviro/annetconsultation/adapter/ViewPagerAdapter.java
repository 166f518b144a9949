/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * ViewPager and returns that view itself as the page key, isViewFromObject matches by identity,
 * and destroyItem removes the same view again.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();

    public ViewPagerAdapter(List<View> pages) {
        // The caller's list is kept by reference and replaces the empty default list.
        this.pages = pages;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        return pages.get(position);
    }
}
