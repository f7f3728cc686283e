/*
 * Shows the driving service agreement's title and text as a FragmentMoreText page with a 返回 back
 * button.
 */
package com.misara.android.caraidex.activity.more;

import com.misara.android.zdj.R;

/**
 * 代驾服务协议 (ActivityMore page s_protocol)
 */
public class FragmentProtocol extends FragmentMoreText {
	public FragmentProtocol() {
		super(R.string.more_protocol_title, R.string.more_protocol_content, "返回");
	}
}
