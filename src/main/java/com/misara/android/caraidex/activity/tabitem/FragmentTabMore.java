/*
 * Builds the 更多 tab of ActivityMain: a title bar with no side buttons and five styled buttons,
 * each of which opens ActivityMore on one page. onCreateView keeps the inflated view so that
 * initView can look up the buttons once onActivityCreated has the hosting ActivityMain. Page
 * visits are reported to Umeng analytics between onResume and onPause.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.more.ActivityMore;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.customui.GuideButton;

/**
 * 更多: one button per ActivityMore page (活动详情, 活动新闻, 价格表, 帮助, 代驾服务协议).
 */
public class FragmentTabMore extends BaseFragment {
	private ActivityMain _rootActivity;
	private View _view;
	private CustomTitle _customTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.frag_tab_more, container, false);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires this tab to live in ActivityMain, and the click listeners later start
		// ActivityMore from that activity.
		_rootActivity = (ActivityMain) getActivity();

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private void initView() {
		_customTitle = (CustomTitle) _view.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("更多");
		_customTitle.hideLeftButton();
		_customTitle.hideRightButton();

		// Each call pairs a layout button with its label and with the ActivityMore page constant
		// that the button opens.
		initButton(R.id.more_btn_activedes, "活动详情", ActivityMore.s_activeDes);
		initButton(R.id.more_btn_activenews, "活动新闻", ActivityMore.s_activeNews);
		initButton(R.id.more_btn_price, "价格表", ActivityMore.s_price);
		initButton(R.id.more_btn_help, "帮助", ActivityMore.s_help);
		initButton(R.id.more_btn_protocol, "代驾服务协议", ActivityMore.s_protocol);
	}

	/**
	 * The button opens ActivityMore on the given page.
	 */
	private void initButton(int btnID, String text, final int page) {
		// The cast assumes that every ID passed in belongs to a GuideButton in frag_tab_more.
		GuideButton btn = (GuideButton) _view.findViewById(btnID);
		btn.setText(text, Color.rgb(0xAA, 0xAA, 0xAA));
		btn.setBackgroundColor(Color.WHITE);
		btn.getMiddleTextView().setTextSize(18);
		btn.setLeftImage(0);
		btn.setRightImage(R.drawable.usecar_btn_left);
		btn.defaultSettings2();

		// page is final so that the anonymous listener can capture it; each button keeps its own
		// page value.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_rootActivity, ActivityMore.class);
				intent.putExtra(ActivityMore.s_initType, page);
				// The activity starts ActivityMore, not the fragment, so the result goes to
				// ActivityMain's onActivityResult with request code s_more_item.
				_rootActivity.startActivityForResult(intent, ActivityMain.s_more_item);
			}
		});
	}
}
