/*
 * Shows the authorization service agreement's title and text as a FragmentMoreText page; its back
 * button reads 返回 rather than 更多.
 */
package com.misara.android.caraidex.activity.more;

import com.misara.android.zdj.R;

/**
 * 授权服务协议 (ActivityMore page s_authorizeprotocol)
 */
public class FragmentAuthorizeProtocol extends FragmentMoreText {
	public FragmentAuthorizeProtocol() {
		super(R.string.more_authorizeprotocol_title, R.string.more_authorizeprotocol_content, "返回");
	}
}
