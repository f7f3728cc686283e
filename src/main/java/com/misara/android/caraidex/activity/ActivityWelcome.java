/*
 * Shows a splash screen with a downloaded start image and, after s_waitTime ms, opens the guide
 * screen on either its login page or its guide page. The choice in initData rests on the saved
 * login mode, stored phone and password, and the extras of the launching intent; paths heading for
 * login turn on auto-login first. initData also requests app activity info, whose success result
 * is passed to the application. The two click listeners set ConstDef.s_testUrl, dismiss _testDlg
 * and rerun initView and initData.
 */
package com.misara.android.caraidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstDef;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class ActivityWelcome extends BaseActivity {

	/**
	 * Delay in milliseconds, counted from the start of each navigation thread.
	 */
	private static final long s_waitTime = 3000;

	private CarAidApplication _app;

	private long _startTime;

	private ImageView _imagePic;

	private MessageDlgFragment _testDlg = null;

	/**
	 * Both listeners dereference _testDlg, so it must be non-null when they are clicked.
	 */
	private View.OnClickListener _okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConstDef.s_testUrl = false;

			_testDlg.dismiss();

			initView();
			initData();
		}
	};

	private View.OnClickListener _cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConstDef.s_testUrl = true;

			_testDlg.dismiss();

			initView();
			initData();
		}
	};

	/**
	 * Callbacks for getAppActivityInfoRQ; errors are shown as a hint using ret.toString().
	 */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int requestType, Object ret) {
			CarAidResponseEx rs = (CarAidResponseEx) ret;
			_app.getAppActivityInfoRS(rs);
		}

		@Override
		public void onError(int requestType, Object ret) {
			CommonFun.showHintMsg(ActivityWelcome.this, ret.toString());
		}

		@Override
		public void onNoNetwork(int requestType, Object ret) {
			CommonFun.showHintMsg(ActivityWelcome.this, "与服务器连接超时,请稍候再重试...");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// 获取在线参数
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		ConstDef.s_testBaiduKey = false;

		_app = (CarAidApplication) getApplication();

		initView();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the splash cannot be left before navigation.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		_imagePic = (ImageView) findViewById(R.id.welcome_image_bg);
	}

	private void initData() {
		// Reset on every run and set to true only on the paths that lead to the login page.
		_app._config.setAutoLogin(false);

		_startTime = Calendar.getInstance().getTimeInMillis();

		if (!StringUtils.isNullOrEmpty(_app._config.getStartActivityPic()))
			_app.downloadImage(_app._config.getStartActivityPic(), _imagePic);
		_app.getAppActivityInfoRQ(_network);

		// 1: 本应用自身的登录方式
		int platform = _app._config.getLoginMode();
		// Any saved mode other than 1 logs the user out and falls back to mode 1, though a
		// platformId extra still overrides it below.
		if (_app._config.getLoginMode() != 1) {
			platform = 1;
			_app.logout();
		}

		Intent intent = this.getIntent();
		if (intent.getExtras() != null && intent.getExtras().containsKey("platformId")) {
			platform = intent.getExtras().getInt("platformId");
		}

		if (platform == 1) {
			// Mode 1 needs both a password and a phone; missing either one goes to the guide page.
			if (StringUtils.isNullOrEmpty(_app._config.getPassword()) || StringUtils.isNullOrEmpty(_app._config.getPhoneNo())) {
				jumpToGuide();
			} else {
				_app._config.setAutoLogin(true);
				jumpToLogin();
			}
		} else {
			String phone = _app._config.getPhoneNo();
			String password = _app._config.getPassword();
			// For other platforms, either stored value alone is enough to auto-login; with neither
			// stored, the intent must carry both phone and password extras, which are saved to the
			// config before jumping.
			if (!StringUtils.isNullOrEmpty(phone) || !StringUtils.isNullOrEmpty(password)) {
				_app._config.setAutoLogin(true);
				jumpToLogin();
			} else {
				if (intent.getExtras() != null) {
					if (intent.getExtras().containsKey("phone") && intent.getExtras().containsKey("password")) {
						phone = intent.getExtras().getString("phone");
						password = intent.getExtras().getString("password");

						_app._config.setLoginMOde(platform);
						_app._config.setPhoneNO(phone);
						_app._config.setPassword(password);
						_app._config.setAutoLogin(true);
						jumpToLogin();
						CommonFun.showDebugMsg(platform + " " + phone, "跳转登录");
					} else {
						jumpToGuide();
					}
				} else {
					jumpToGuide();
				}
			}
		}
	}

	private void jumpToLogin() {
		// A background thread sleeps, then starts the login page; finish sits in finally, so an
		// interrupted sleep still closes this screen without navigating.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(s_waitTime);
					Intent intent = new Intent(ActivityWelcome.this, ActivityGuide.class);
					intent.putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
					startActivity(intent);
				} catch (Exception ex) {
					CommonFun.showDebugMsg(true, "Exception", ex.getMessage());
				} finally {
					finish();
				}
			}
		}.start();
	}

	/**
	 * Same delay and thread as jumpToLogin, but opens the guide page.
	 */
	public void jumpToGuide() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(s_waitTime);
					Intent intent = new Intent(ActivityWelcome.this, ActivityGuide.class);
					intent.putExtra(ActivityGuide.s_initType, ActivityGuide.s_showGuide);
					startActivity(intent);
				} catch (Exception ex) {
					CommonFun.showDebugMsg(true, "Exception", ex.getMessage());
				} finally {
					finish();
				}
			}
		}.start();
	}
}
