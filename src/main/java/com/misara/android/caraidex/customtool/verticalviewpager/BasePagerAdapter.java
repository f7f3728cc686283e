/*
 * Serves a fixed list of pre-built views as ViewPager pages. Each view is its own page key: it is
 * added to the container when instantiated and removed when destroyed.
 */
package com.misara.android.caraidex.customtool.verticalviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per view of the list.
 */
public class BasePagerAdapter extends PagerAdapter {
	private List<View> _views;

	public BasePagerAdapter(List<View> views) {
		_views = views;
	}

	@Override
	public int getCount() {
		return _views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This comparison works because instantiateItem returns the view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = _views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
