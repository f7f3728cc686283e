/*
 * Shows the activity-news title and text strings in a FragmentMoreText page, with a back button
 * labelled 更多.
 */
package com.misara.android.caraidex.activity.more;

import com.misara.android.zdj.R;

/**
 * 活动新闻 (ActivityMore page s_activeNews)
 */
public class FragmentActionNews extends FragmentMoreText {
	public FragmentActionNews() {
		super(R.string.more_activenews_title, R.string.more_activenews_content, "更多");
	}
}
