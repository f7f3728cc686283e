package com.misara.android.caraidex.customtool.verticalviewpager;

import android.view.View;

import java.util.List;

/**
 * The pages of a VerticalViewPager, one per view.
 */
public class VerticalAdapter extends BasePagerAdapter {
	public VerticalAdapter(List<View> views) {
		super(views);
	}
}
