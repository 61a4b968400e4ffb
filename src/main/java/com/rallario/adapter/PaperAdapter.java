/*
 * Adapts a fixed list of views to a ViewPager, one view per page. The page object is the view
 * itself, so isViewFromObject is a plain identity check, and the pager adds or removes that same
 * view as pages come and go.
 */
package com.rallario.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages over the given views, one view a page.
 */
public class PaperAdapter extends PagerAdapter {

	private List<View> views;

	public PaperAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
