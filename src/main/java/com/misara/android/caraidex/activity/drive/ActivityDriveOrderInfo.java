/*
 * Hosts a two-page ViewPager for building a driving order, with the order form on page 0 and the
 * voucher picker on page 1. onPageSelected swaps the title text and buttons to match the page.
 * onResume hands the submit, open-voucher and voucher-done listeners to the adapter's fragments.
 * Submitting fills a DriveInfo, returns it with result code 1 and finishes; until then the result
 * stays RESULT_CANCELED. The back key returns from the voucher page to the form instead of
 * leaving.
 */
package com.misara.android.caraidex.activity.drive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.misara.android.caraidex.adapter.Adapter_DriveOrderInfo;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;

public class ActivityDriveOrderInfo extends BaseActivity {
	private CarAidApplication _app;
	private Adapter_DriveOrderInfo _adapter;
	private ViewPager _viewPager;
	private CustomTitle _customTitle;
	/**
	 * Passed to the voucher page as its selection count each time page 1 is selected.
	 */
	public int _num = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drive_orderinfo);
		_app = (CarAidApplication) getApplication();
		
		_customTitle = (CustomTitle) findViewById(R.id.common_customtitle);
		_customTitle.setTitle("订单信息");
		_customTitle.setLeftButton("返回", R.drawable.icon_back);
		_customTitle.getRightButton().setText("完成");
		_customTitle.hideRightButton();

		_customTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		
		_viewPager = (ViewPager) findViewById(R.id.driveorderinfo_viewpager);
		_adapter = new Adapter_DriveOrderInfo(getSupportFragmentManager());
		_viewPager.setAdapter(_adapter);

		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 1 hides the back button and shows the done button; page 0 reverses that and
				// refreshes the form's driver count.
				if (position==1) {
					_adapter.getFragment1().updateSelectNum(_num);
					_customTitle.setTitle("代金券选择");
					_customTitle.getRightButton().setVisibility(View.VISIBLE);
					_customTitle.hideLeftButton();
				} else if (position==0) {
					_customTitle.setTitle("订单信息");
					_customTitle.hideRightButton();
					_customTitle.getLeftButton().setVisibility(View.VISIBLE);
					_adapter.getFragment0().updateDriveNum();
				}
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Every order started here begins with the shared voucher selection reset to only item 0.
		_app._preferentialMgr.clearSelectItem();//清空所有元素
		_app._preferentialMgr.setSelectItem(0);
		// Callers see a cancel unless an order is actually submitted.
		setResult(RESULT_CANCELED);
	}
	private View.OnClickListener _submitLinstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DriveInfo info = new DriveInfo();
			// When createOrder returns false, no result is set and the page stays open.
			if (_adapter.getFragment0().createOrder(info)) {//生成订单
				Intent intent = new Intent();
				info.setIntentData(intent);
				setResult(1, intent);
				finish();
			}
		}
	};
	private View.OnClickListener _openLinstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpToPreferential();
		}
	};
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpToOrderInfo();
			// The title is set here as well as in onPageSelected for page 0.
			_customTitle.setTitle("订单信息");
			_customTitle.getLeftButton().setVisibility(View.VISIBLE);
			_customTitle.hideRightButton();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//这里判断在哪个界面，如果在其他界面，按返回界面到第一个界面
			if (_viewPager.getCurrentItem()!=0) {
				jumpToOrderInfo();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached again on every resume, using the fragment instances the adapter
		// returns.
		_adapter.getFragment0().setSubmitLinstener(_submitLinstener);
		_adapter.getFragment0().setOpenPreferentialLinstener(_openLinstener);
		_adapter.getFragment1().setTitleRightListener(_titleRightListener);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void jumpToPreferential() {
		_viewPager.setCurrentItem(1);
	}
	public void jumpToOrderInfo() {
		_viewPager.setCurrentItem(0);
		// After the switch to page 0, the form is asked to refresh its voucher part.
		_adapter.getFragment0().updatePreferential();
	}
}
