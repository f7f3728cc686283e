/*
 * Hosts the main screen as a FragmentTabHost with three tabs, built by initView from parallel
 * arrays of fragment classes, labels and icon selectors, keeping each tab's inflated view so
 * setMyCenterHint can later show a badge on it. After the tabs exist, initData checks for an app
 * update and, when the current user has no phone, logs out and opens the guide screen's login
 * page. Child screens started with the tab ids as request codes come back through
 * onActivityResult, which switches tabs and drives the fragment stored by jumpToDriveOrderInfo. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, only logs SDK
 * key-check and network actions.
 */
package com.misara.android.caraidex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.misara.android.caraidex.activity.drive.ActivityDriveOrderInfo;
import com.misara.android.caraidex.activity.drive.ActivityDriverList;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.activity.tabitem.FragmentTabDrive;
import com.misara.android.caraidex.activity.tabitem.FragmentTabMore;
import com.misara.android.caraidex.activity.tabitem.FragmentTabMyCenter;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.Order_StatusInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class ActivityMain extends BaseActivity {

	private CarAidApplication _app;

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long _exitTime = 0;

	// 定义FragmentTabHost对象
	private FragmentTabHost _tabHost;

	// 定义一个布局
	private LayoutInflater _layoutInflater;

	// 定义数组来存放Fragment界面
	private Class<?> _fragmentArray[] = { FragmentTabDrive.class, FragmentTabMyCenter.class, FragmentTabMore.class };

	/**
	 * Index i of this array, _fragmentArray and _imageViewArray describes the same tab, so all
	 * three must keep the same length and order; the label also serves as the tab's tag.
	 */
	private String _textviewArray[] = { "代驾", "个人中心", "更多" };

	private int _imageViewArray[] = { R.drawable.selector_tab_driver_btn,
			R.drawable.selector_tab_mycenter_btn, R.drawable.selector_tab_more_btn };

	/**
	 * Fixed at three slots, filled by getTabItemView; adding a tab to the arrays needs this size
	 * raised too.
	 */
	private View _tabViewList[] = new View[3];

	/**
	 * Tab ids are 1-based and double as request codes; the tab index is always id - 1.
	 */
	public static final int s_drive_item = 1;
	public static final int s_mycenter_item = 2;
	public static final int s_more_item = 3;

	public Order_StatusInfo _orderStatusInfo;

	private SDKReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		_app = (CarAidApplication) getApplication();

		initView();
		initData();

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings must match the ones compared in SDKReceiver.onReceive exactly.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Two back presses within 1000 ms exit: a press at t=5000 shows the hint and stores 5000,
		// a second at 5600 (gap 600) calls exitApp, while one at 6200 (gap 1200) only shows the
		// hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long nowTime = Calendar.getInstance().getTimeInMillis();
			if (nowTime - _exitTime > 1000L) {
				CommonFun.showHintMsg(this, "再按一次退出程序");
				_exitTime = nowTime;
			} else {
				_app.exitApp();
			}

			// Consuming the key keeps the default back handling from finishing the activity.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 初始化布局
	private void initView() {
		_layoutInflater = LayoutInflater.from(this);

		_tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; tab fragments are placed in the realtabcontent
		// container.
		_tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 得到fragment的个数
		int count = _fragmentArray.length;

		// TabWidget除掉中间的分割线
		_tabHost.getTabWidget().setDividerDrawable(null);

		// The background selector is set after addTab because getChildAt(i) only exists once the
		// tab is added.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = _tabHost.newTabSpec(_textviewArray[i]).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			_tabHost.addTab(tabSpec, _fragmentArray[i], null);

			// 高亮
			_tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
	}

	// 初始化数据
	private void initData() {
		_app.checkAppUpdate(this);

		if (StringUtils.isNullOrEmpty(_app._user.getPhone())) {
			jumpToLogout();
		}
	}

	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		// Inflated with a null parent, which is why the lint warning is suppressed.
		View view = _layoutInflater.inflate(R.layout.tabhost_main_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(_imageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(_textviewArray[index]);

		TextView textHint = (TextView) view.findViewById(R.id.texthint);
		// The badge stays hidden until setMyCenterHint makes it visible.
		textHint.setVisibility(View.GONE);

		_tabViewList[index] = view;

		return view;
	}

	/**
	 * Shows the text in the hint badge of the personal-center tab (index s_mycenter_item - 1, as
	 * item ids are 1-based). If that view is not built yet, it only logs a debug message.
	 */
	public void setMyCenterHint(String text) {
		if (_tabViewList[s_mycenter_item - 1] == null) {
			CommonFun.showDebugMsg(null, "_tabViewList[s_mycenter_item - 1] is null");
		} else {
			TextView textHint = (TextView) _tabViewList[s_mycenter_item - 1].findViewById(R.id.texthint);
			textHint.setVisibility(View.VISIBLE);
			textHint.setText(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// -1000: 帐号在其他地方登录
		if (resultCode == -1000) {
			MessageDlgFragment dlg = MessageDlgFragment.showOneBtnDlg(this, "登录异常", "你的帐号已在其他地方登录,请注意安全!");
			dlg.setOkLinstener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToLogout();
				}
			});
		} else if (requestCode == s_mycenter_item) {
			// Result 0 stays on the personal-center tab (index 1); any other result is read as a
			// 1-based tab id, e.g. 3 selects index 2, the "more" tab.
			if (resultCode == 0) {
				_tabHost.setCurrentTab(requestCode - 1);
			} else {
				_tabHost.setCurrentTab(resultCode - 1);
			}
		} else if (requestCode == s_drive_item) {
			// Result 1 with a DriveInfo carrying a phone number starts a driver search; result 1
			// with an empty phone does nothing, and any other result cancels the search.
			// jumpToDriverList uses the same request code, so its result reaches whichever
			// fragment jumpToDriveOrderInfo last stored.
			_tabHost.setCurrentTab(requestCode - 1);
			if (resultCode == 1 && _driveFragment != null) {
				DriveInfo driveInfo = new DriveInfo();
				driveInfo.getIntentData(intent);
				if (!StringUtils.isNullOrEmpty(driveInfo.PhoneNo))
					_driveFragment.startSearchDriver(driveInfo);
			} else if (_driveFragment != null) {
				_driveFragment.cancelSearchDriver();
			}
		}
	}

	/**
	 * Enables the named component of this package when its state is anything but enabled,
	 * including the default state; DONT_KILL_APP keeps the process running during the change.
	 */
	private static void enableComponentIfNeeded(Context context, String componentName) {
		PackageManager pmManager = context.getPackageManager();
		if (pmManager != null) {
			ComponentName cnComponentName = new ComponentName(context.getPackageName(), componentName);
			int status = pmManager.getComponentEnabledSetting(cnComponentName);
			if (status != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				pmManager.setComponentEnabledSetting(cnComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Actions other than the three registered ones are only logged by the first line.
			String s = intent.getAction();
			Log.d("SDKReceiver", "action: " + s);
			if (s.equals("permission check error")) {
				Log.d("SDKReceiver", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("permission check ok")) {
				Log.d("SDKReceiver", "key 验证成功! 功能可以正常使用");
			} else if (s.equals("network error")) {
				Log.d("SDKReceiver", "网络出错");
			}
		}
	}

	/**
	 * Unlike jumpToLogout, this leaves the session in place before opening the login page.
	 */
	public void jumpToLogin() {
		Intent intent = new Intent(this, ActivityGuide.class);
		intent.putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
		startActivity(intent);

		finish();
	}

	public void jumpToDriverList() {
		Intent intent = new Intent(this, ActivityDriverList.class);
		startActivityForResult(intent, s_drive_item);
	}

	public void jumpToLogout() {
		_app.logout();

		Intent intent = new Intent(this, ActivityGuide.class);
		intent.putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
		startActivity(intent);

		finish();
	}

	private FragmentTabDrive _driveFragment = null;

	/**
	 * The fragment is kept so onActivityResult can start or cancel its driver search.
	 */
	public void jumpToDriveOrderInfo(FragmentTabDrive driveFragment) {
		_driveFragment = driveFragment;

		Intent intent = new Intent(this, ActivityDriveOrderInfo.class);
		startActivityForResult(intent, s_drive_item);
	}

	private ProgressDlgFragment _dlg = null;

	public void showDlgProgress(String content) {
		// Only one progress dialog is tracked; a visible earlier one is dismissed before being
		// replaced.
		if (_dlg != null && _dlg.isVisible()) {
			_dlg.dismiss();
		}

		_dlg = new ProgressDlgFragment();
		_dlg.setContent(content);
		_dlg.showProgressBar(true);
		// Not cancelable, so the dialog closes only through hideDlgProgress or a later
		// showDlgProgress.
		_dlg.setCancelable(false);

		_dlg.show(this);
	}

	public void hideDlgProgress() {
		if (_dlg != null)
			_dlg.dismiss();
	}

}
