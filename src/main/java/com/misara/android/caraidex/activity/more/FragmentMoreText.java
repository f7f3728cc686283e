/*
 * Shows a fixed title and body text inside ActivityMore and reports when the page starts and ends
 * to Umeng analytics. Subclasses pass two string resource IDs and the back-button label to the
 * constructor. onCreateView finds the title bar and the text view, and onActivityCreated fills
 * them once the hosting activity is available. The back button hands control to
 * ActivityMore.backClick.
 */
package com.misara.android.caraidex.activity.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

/**
 * A page of ActivityMore showing a title and a text, both string resources (layout
 * frag_more_text). Each page is a subclass naming its strings.
 */
public abstract class FragmentMoreText extends BaseFragment {
	private ActivityMore _rootActivity;

	private CustomTitle _customTitle;
	private TextView _textContent;

	private int _titleID;
	private int _contentID;
	private String _backText;

	/**
	 * @param titleID 标题
	 * @param contentID 正文
	 * @param backText 返回按钮文字
	 */
	protected FragmentMoreText(int titleID, int contentID, String backText) {
		_titleID = titleID;
		_contentID = contentID;
		_backText = backText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more_text, container, false);

		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_textContent = (TextView) view.findViewById(R.id.moretext_text_content);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast throws ClassCastException if a subclass is placed in any activity other than
		// ActivityMore.
		_rootActivity = (ActivityMore) getActivity();

		_customTitle.setTitle(getString(_titleID));
		_customTitle.setLeftButton(_backText, R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_textContent.setText(_contentID);
	}

	@Override
	public void onResume() {
		// The page name is the concrete subclass's simple name, for example FragmentHelp, so each
		// text page is counted separately.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			_rootActivity.backClick();
		}
	};
}
