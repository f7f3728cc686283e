/*
 * Hosts the guide, login and three registration screens as fragments swapped into one container,
 * and carries a login through to the main screen. initView picks the first screen from the launch
 * intent, each jump method replaces the fragment and records it in _currentID, and backClick uses
 * that value to step back one screen. login starts a 30-second timeout watched by ClockTask, then
 * callbacks in _network run login, location, area service, airport and price-rule requests one
 * after another. The progress dialog stays up across this chain until a step hides it or
 * jumpToMain leaves the activity.
 */
package com.misara.android.caraidex.activity.guide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.quickuse.ActivityQuickUse;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.RegisterInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.Logger;
import zenvetra.library.common.dialog.ProgressDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

/**
 * 引导界面
 * 
 * */
public class ActivityGuide extends BaseActivity {
	// 父类调用的接口
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// _app must be set before initView, which reads the version flag and location from it.
		_app = (CarAidApplication) getApplication();
		initView();
	}

	/**
	 * Intent extra key whose int value, s_showGuide or s_showLogin, chooses the first screen.
	 */
	public final static String s_initType = "GuideActivity";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always consumed here; backClick decides per screen, and on an unknown screen
		// nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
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

	/**
	 * from CarAidApplication 程序数据
	 * */
	private CarAidApplication _app;

	/**
	 * from FragmentRegister1 注册数据
	 * */
	public RegisterInfo _registerInfo;

	/**
	 * 初始化
	 * */
	private void initView() {
		// The latest version is requested, with no callback, only while _app._initVersionInfo is
		// unset.
		if (!_app._initVersionInfo) {
			_app.getLastAppVersionRQ(null);
		}
		Intent intent = getIntent();
		// getExtras() is assumed non-null; without the s_initType key no fragment is added at all.
		if (intent.getExtras().containsKey(s_initType)) {
			int showType = intent.getExtras().getInt(s_initType);
			switch (showType) {
			case s_showGuide: {
				jumpToGuide(0, 0);
			}
				break;
			case s_showLogin: {
				jumpToLogin(0, 0);
			}
				break;
			// An unknown screen type closes the activity instead of leaving the container empty.
			default: {
				CommonFun.showDebugMsg(null, "initView error showType="
						+ showType);
				this.finish();
			}
				break;
			}
		}
	}

	/**
	 * Login timeout in seconds, compared with whole seconds elapsed in ClockTask.
	 */
	private static final int s_outTime = 30;

	/**
	 * Login start time in milliseconds; 0 means no login is pending, which also ends ClockTask's
	 * loop.
	 */
	public long _loginTime = 0;

	/**
	 * 定时任务
	 * */
	private class ClockTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// 登录期间每秒检查一次是否超时
			while (_active) {
				boolean running = false;
				// The loop runs only while _active holds and a login is pending, posting one tick
				// per second; once _loginTime returns to 0 it exits on the next pass.
				if (_loginTime != 0) {
					publishProgress(2);
					running = true;
				}
				if (!running) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					Logger.showDebugMsg(Log.INFO, "Exception", e.getMessage());
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			long nowTime = Calendar.getInstance().getTimeInMillis();
			Integer type = values[0];
			switch (type) {
			case 2: {
				// Elapsed whole seconds: 31000 ms after login gives 31, which passes s_outTime and
				// times out, while 30000 ms gives 30 and does not.
				int nowTimeInt = (int) (nowTime - _loginTime) / 1000;
				// Past the limit the start time is reset, which ends the background loop on its
				// next check, and the dialog is closed.
				if (nowTimeInt > s_outTime) {
					// 停止定时任务
					_loginTime = 0;
					hideDlgProgress();
					Logger.showHintMsg(ActivityGuide.this, "登录超时,请重试...");
				}
			}
				break;
			}
		}

	}

	/**
	 * Holds one of the s_show constants, set by the jump methods; 0 until the first jump.
	 */
	private int _currentID = 0;

	/**
	 * 点击返回按钮
	 * */
	public void backClick() {
		switch (_currentID) {
		case s_showGuide: {
			// 引导界面,双击返回退出程序
			if (ConstFun.exitApp_doubleBack(this)) {
				_app.exitApp();
			}
		}
			break;
		case s_showLogin: {
			// 登录界面,返回引导界面
			jumpToGuide(R.anim.move_in_left, R.anim.move_out_right);
		}
			break;
		// Each registration step goes back to the one before it, using the reverse slide
		// animations.
		case s_showRegister1: {
			// 注册界面1,返回登录界面
			jumpToLogin(R.anim.move_in_left, R.anim.move_out_right);
		}
			break;
		case s_showRegister2: {
			// 注册界面2,返回注册界面1
			jumpToRegister1(R.anim.move_in_left, R.anim.move_out_right);
		}
			break;
		case s_showRegister3: {
			// 注册界面3,返回注册界面2
			jumpToRegister2(R.anim.move_in_left, R.anim.move_out_right);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 包含引导界面
	 * */
	public final static int s_showGuide = 1;

	/**
	 * 包含登录界面
	 * */
	public final static int s_showLogin = 2;

	/**
	 * 包含注册界面
	 * */
	public final static int s_showRegister1 = 3;

	/**
	 * 包含注册界面
	 * */
	public final static int s_showRegister2 = 4;

	/**
	 * 包含注册界面
	 * */
	public final static int s_showRegister3 = 5;

	/**
	 * 显示引导界面
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToGuide(int anim_in, int anim_out) {
		FragmentManager mgr = getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(anim_in, anim_out);
		FragmentGuide fragment = new FragmentGuide();
		// Every screen goes into the same container under the same tag, so each jump replaces
		// whatever screen was there.
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "guide");
		fragTransaction.commit();
		// Updated right after commit so the next back press maps to this screen.
		_currentID = s_showGuide;
	}

	/**
	 * 显示登录界面
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToLogin(int anim_in, int anim_out) {
		FragmentManager mgr = getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(anim_in, anim_out);
		FragmentLogin fragment = new FragmentLogin();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "guide");
		fragTransaction.commit();
		_currentID = s_showLogin;
	}

	/**
	 * 显示注册界面1
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToRegister(int anim_in, int anim_out) {
		// An existing _registerInfo is reused as is; only its ExecutionType is overwritten.
		if (_registerInfo == null) {
			_registerInfo = new RegisterInfo();
		}
		// 注册
		_registerInfo.ExecutionType = RegisterInfo.s_register;
		jumpToRegister1(anim_in, anim_out);
	}

	/**
	 * 显示注册界面1
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToForgetPwd(int anim_in, int anim_out) {
		// Same path as jumpToRegister; the two differ only in the ExecutionType stored before the
		// first step.
		if (_registerInfo == null) {
			_registerInfo = new RegisterInfo();
		}
		// 忘记密码
		_registerInfo.ExecutionType = RegisterInfo.s_forgetpwd;
		jumpToRegister1(anim_in, anim_out);
	}

	/**
	 * 显示注册界面1
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	private void jumpToRegister1(int anim_in, int anim_out) {
		// With no _registerInfo the jump is only logged and _currentID keeps its old value; a back
		// press from step 2 lands here, so step 2 needs _registerInfo set.
		if (_registerInfo == null) {
			CommonFun.showDebugMsg(null, "_registerInfo is null");
		} else {
			FragmentManager mgr = getBaseFragmentManager();
			FragmentTransaction fragTransaction = mgr.beginTransaction();
			fragTransaction.setCustomAnimations(anim_in, anim_out);
			FragmentRegister1 fragment = new FragmentRegister1();
			fragTransaction.replace(R.id.fragment_layout_main, fragment,
					"guide");
			fragTransaction.commit();
			_currentID = s_showRegister1;
		}

	}

	/**
	 * 显示注册界面2
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToRegister2(int anim_in, int anim_out) {
		FragmentManager mgr = getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(anim_in, anim_out);
		FragmentRegister2 fragment = new FragmentRegister2();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "guide");
		fragTransaction.commit();
		_currentID = s_showRegister2;
	}

	/**
	 * 显示注册界面3
	 * 
	 * @see 过场动画,弹出方向为输入进出的方向
	 * */
	public void jumpToRegister3(int anim_in, int anim_out) {

		FragmentManager mgr = getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(anim_in, anim_out);
		FragmentRegister3 fragment = new FragmentRegister3();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "guide");
		fragTransaction.commit();
		_currentID = s_showRegister3;
	}

	/**
	 * 显示首页
	 * */
	public void jumpToMain() {
		// Waits one second on a background thread, then opens ActivityMain and closes this
		// activity; finish() also runs in finally, so the guide closes even if the wait or start
		// throws.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					Intent intent = new Intent(ActivityGuide.this,
							ActivityMain.class);
					startActivity(intent);
					ActivityGuide.this.finish();
				} catch (Exception e) {
					CommonFun.showDebugMsg(true, "Exception", e.getMessage());
				} finally {
					ActivityGuide.this.finish();
				}
			}
		}.start();
	}

	/**
	 * 显示快速用车
	 * */
	public void jumpToQuickUse() {
		// Opens quick use at once and closes this activity.
		Intent intent = new Intent(this, ActivityQuickUse.class);
		startActivity(intent);
		this.finish();
	}

	private ProgressDlgFragment _dlg = null;

	/**
	 * 显示等待
	 * */
	public void showDlgProgress(String content) {
		// A visible dialog is reused and only its text changes, so the chained requests update one
		// dialog step by step.
		if (_dlg != null && _dlg.isVisible()) {
			_dlg.getTextViewContent().setText(content);
		} else {
			// 创建对话框
			_dlg = new ProgressDlgFragment();
			_dlg.setContent(content);
			_dlg.showProgressBar(true);
			_dlg.setCancelable(false);
			_dlg.show(this);
		}
	}

	/**
	 * 隐藏等待
	 * */
	public void hideDlgProgress() {
		// The reference is kept after dismissal; showDlgProgress checks isVisible() before reusing
		// it.
		if (_dlg != null) {
			_dlg.dismiss();
		}
	}

	/**
	 * 登录
	 * */
	public void login(String phone, String password) {
		hideKeyboard();
		// Login needs a location first; without one a hint is shown and a fix is requested, and
		// this path never calls loginRQ, so the user must tap login again.
		if (_app._myLocation == null) {
			CommonFun.showHintMsg(ActivityGuide.this, "定位失败!请重试");
			_app.getMyLocation(_mapNotify, false);
		} else {
			// The start time is set before runTask so ClockTask's first check sees a pending
			// login.
			_loginTime = Calendar.getInstance().getTimeInMillis();
			showDlgProgress("登录中...");
			runTask();
			// The login mode comes from the stored config; the reply arrives in _network as method
			// Login.
			_app.loginRQ(_network, phone, password, _app._config
					.getLoginMode());
		}
	}

	/**
	 * 发送页面超时定时任务
	 * */
	private ClockTask _task;

	/**
	 * Starts ClockTask unless one is running; any task that is not RUNNING is dropped and replaced
	 * by one recursive call.
	 */
	private void runTask() {
		if (_task == null) {
			_task = new ClockTask();
			_task.execute();
		} else {
			if (_task.getStatus() != AsyncTask.Status.RUNNING) {
				_task = null;
				runTask();
			}
		}
	}

	// 用于GPS变化时更新界面
	private CarAidApplication.AppMapNotify _mapNotify = new CarAidApplication.AppMapNotify() {

		@Override
		public void onUpdateMyLocation() {
			// A fix without a city name is requested again with this same notifier; once the city
			// is known, the area service request starts the data chain in _network.
			if (_app._myLocation != null) {
				if (StringUtils.isNullOrEmpty(_app._myLocation.getCity())) {
					_app.getMyLocation(_mapNotify, false);
					showDlgProgress("定位你所在城市...");
				} else {
					showDlgProgress("获取数据...");
					_app.getAreaServiceByCoordinateRQ(_network);
				}
			}
		}
	};

	/**
	 * 网络回调
	 * */
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {

		@Override
		public void onSuccess(int type, Object ret) {
			// Replies are told apart by method name, and each later request is sent from the
			// handler of the one before.
			CarAidResponseEx response = (CarAidResponseEx) ret;
			if (response.getMethod().equals("Login")) {
				// Any Login reply clears the start time, which stops the timeout watch.
				_loginTime = 0;
				if (response.getSuccess()) {
					// A false result from loginRS is reported as a generic login failure.
					if (_app.loginRS(response)) {
						if (_app._myLocation == null) {
							// 获取定位信息
							_app.getMyLocation(_mapNotify, false);
							showDlgProgress("定位你的位置...");
						} else {
							jumpToMain();
						}
					} else {
						hideDlgProgress();
						CommonFun.showHintMsg(_app, "登录失败!异常错误");
					}
				} else {
					hideDlgProgress();
					CommonFun.showHintMsg(_app, response.getErrorDes());
				}
			} else if (response.checkMethod("GetAreaPriceRule")) {
				if (response.getSuccess()) {
					// The chain also runs after a login tapped without a fix; only a logged-in user goes on.
					if (_app._user.isLogin()) {
						jumpToMain();
					} else {
						hideDlgProgress();
					}
					// The price rules are stored either way; jumpToMain only starts a delayed
					// thread, so this runs before the screen changes.
					_app.updateUseCarPrice(response.getResult());
				} else {
					hideDlgProgress();
					CommonFun.showHintMsg(ActivityGuide.this,
							response.getErrorDes());
				}
			} else if (response.checkMethod("GetAreaServiceByCoordinate")) {
				// 获取机场
				_app.getAirportRQ(_app._myLocation.getCity(), _network);
				// The airport request above goes out before this result is checked, so the chain
				// goes on either way; success fills the user's local service data.
				if (response.getSuccess()) {
					response.getAreaServiceByCoordinate(_app._user
							.getLocalService());
				} else {
					hideDlgProgress();
					CommonFun.showHintMsg(ActivityGuide.this,
							response.getErrorDes());
				}
			} else if (response.checkMethod("GetAirport")) {
				// As above, the price-rule request is sent before this result is checked; its
				// handler then chooses between jumpToMain and hiding the dialog.
				_app.getAreaPriceRuleRQ("02", _network);
				if (response.getSuccess()) {
					response.getAirport(_app._user.getLocalService());
				} else {
					hideDlgProgress();
					CommonFun.showHintMsg(ActivityGuide.this,
							response.getErrorDes());
				}
			}
		}

		@Override
		public void onNoNetwork(int type, Object ret) {
			// Network failures clear the login timer and dialog at whatever step of the chain they
			// happen.
			_loginTime = 0;
			hideDlgProgress();
			CommonFun.showHintMsg(ActivityGuide.this, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int type, Object ret) {
			_loginTime = 0;
			hideDlgProgress();
			// ret is shown through toString(), so it must be non-null.
			CommonFun.showHintMsg(_app, ret.toString());
		}
	};
}
