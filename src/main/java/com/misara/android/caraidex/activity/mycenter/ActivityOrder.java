/*
 * Shows one of two full-screen fragments, the current order list or the coupon list, chosen by an
 * integer extra in the launch intent. There is no in-activity navigation between them: the coupon
 * screen's title button finishes the activity, and the back key keeps its default behaviour. The
 * result code tells the caller which screen was opened.
 */
package com.misara.android.caraidex.activity.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;

public class ActivityOrder extends BaseActivity
{
	public static final String s_initType = "ActivityOrder";
	public static final int s_myorder = 1;
	public static final int s_preferential = 2;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 初始化视图 */
	private void initView()
	{
		// Starts as canceled. jumpToOrderList overwrites it with 2, so the caller can tell the
		// order list was shown.
		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
		// Requires extras. A missing key or an unknown value leaves the container empty.
		if (intent.getExtras().containsKey(s_initType))
		{
			int showType = intent.getExtras().getInt(s_initType);
			switch (showType)
			{
				case s_myorder:
					jumpToOrderList(0, 0);
					break;
				case s_preferential:
					jumpToPreferential(0, 0);
					break;
			}
		}
	}

	/** 跳转到我的行程列表 */
	public void jumpToOrderList(int startID, int exitID)
	{
		setResult(2);
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		// Replaces the container content without a back-stack entry, so back leaves the activity.
		FragmentNowOrder fragment = new FragmentNowOrder();
		fragTransaction.replace(R.id.fragment_layout_main, fragment,
				"NowOrder");
		fragTransaction.commit();
	}

	/** 跳转到优惠卷列表 */
	public void jumpToPreferential(int startID, int exitID)
	{
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, exitID);
		FragmentPreferential fragment = new FragmentPreferential();
		// The fragment is given its own title bar, and that bar's left button is wired to finish
		// this activity.
		fragment.showCustomTitle(true);
		fragment.setTitleLeftListener(_exitListener);
		fragTransaction.replace(R.id.fragment_layout_main, fragment,
				"Preferential");
		fragTransaction.commit();
	}

	/** 退出 */
	private View.OnClickListener _exitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// 返回
			finish();
		}
	};
}
