/*
 * Shows the activity-details title and text strings as a FragmentMoreText page whose back button
 * reads 更多.
 */
package com.misara.android.caraidex.activity.more;

import com.misara.android.zdj.R;

/**
 * 活动详情 (ActivityMore page s_activeDes)
 */
public class FragmentActiveDes extends FragmentMoreText {
	public FragmentActiveDes() {
		super(R.string.more_activedes_title, R.string.more_activedes_content, "更多");
	}
}
