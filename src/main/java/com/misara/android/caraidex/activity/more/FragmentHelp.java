/*
 * Shows the help title and text strings as a FragmentMoreText page with a 更多 back button.
 */
package com.misara.android.caraidex.activity.more;

import com.misara.android.zdj.R;

/**
 * 帮助 (ActivityMore page s_help)
 */
public class FragmentHelp extends FragmentMoreText {
	public FragmentHelp() {
		super(R.string.more_help_title, R.string.more_help_content, "更多");
	}
}
