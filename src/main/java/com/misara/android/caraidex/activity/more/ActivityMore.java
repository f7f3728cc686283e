/*
 * Hosts the "more" pages in one activity whose single container, R.id.fragment_layout_main, shows
 * one fragment at a time. The launching intent's s_initType extra picks the first page. Each
 * jumpTo method replaces the container's fragment and records the visible page in _currentID. No
 * transaction is added to a back stack, so backClick uses _rootID and _currentID to decide whether
 * back returns to the price list or closes the activity. The fragments call back into the jump,
 * back and call-dialog methods through getActivity() cast to this class.
 */
package com.misara.android.caraidex.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.misara.android.caraidex.activity.dlg.CallServiceDlg;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.CommonFun;

public class ActivityMore extends BaseActivity {
	
	/**
	 * Extra key holding the page code; the s_ constants below are the values it may carry, and
	 * also the values stored in _currentID.
	 */
	final public static String s_initType = "ActivityMore";
	final public static int s_activeDes = 1;		//活动详情
	final public static int s_help = 2;				//帮助
	final public static int s_price = 3;			//价格表
	final public static int s_protocol = 4;			//代驾协议
	final public static int s_priceSelect = 5;
	final public static int s_pricedrive = 6;		//代驾价格完全版
	final public static int s_priceusecar = 7;		//用车价格表
	final public static int s_authorizeprotocol = 8; //授权协议
	final public static int s_activeNews = 9;		//活动新闻
	/**
	 * Created lazily by showCallDlg; null until the first call.
	 */
	private CallServiceDlg _callDlg;
	
	/**
	 * Page currently shown, set by the last jumpTo call; 0 until one runs, and 0 matches no case
	 * in backClick.
	 */
	private int _currentID = 0;
	/**
	 * Page code the activity was launched with; codes above 4 mark pages opened directly, which
	 * backClick closes at once.
	 */
	private int _rootID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed here by returning true, so the default back handling
		// never runs and backClick alone decides between switching pages and finishing.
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
		// Reports the session to Umeng analytics; paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//============================================================================================================
	//初始化
	private void initView() {
		Intent intent = this.getIntent();		
		// If the extra is absent, nothing is added to the container and _rootID stays 0.
		if (intent.getExtras().containsKey(s_initType)) {
			_rootID = intent.getExtras().getInt(s_initType);
			switch (_rootID) {
			case s_activeNews:
				// Passing 0, 0 gives no animation resources, so the first page appears without a
				// transition.
				jumpToActiveNews(0, 0);
				break;
			case s_activeDes:
				jumpToActiveDes(0, 0);
				break;
			case s_help:
				jumpToHelp(0, 0);
				break;
			case s_price:
				jumpToPrice(0, 0);
				break;
			case s_protocol:
				jumpToProtocol(0, 0);
				break;
			case s_priceusecar:
				jumpToUseCarPrice(0, 0);
				break;
			case s_authorizeprotocol:
				jumpToAuthorizeProtocol(0, 0);
				break;
			// Unknown codes, including s_priceSelect and s_pricedrive, which have no case here,
			// log a debug message and close the activity.
			default:
				CommonFun.showDebugMsg(null, "initView error showType=" + _rootID);
				finish();
				break;
			}
		}
	}
	
	//============================================================================================================
	//返回操作
	public void backClick() {
		// Example: launched with s_priceusecar (7), back closes at once; launched with s_price
		// (3), the switch below decides.
		if (_rootID > 4) {
			//直接打开的页面，返回时关闭此Activity
			finish();
		} else {
			// Example: start at s_price, open the drive price page (_currentID 6) and press back;
			// the drive case shows the price list again with left-sliding animations, and a second
			// back finds s_price and finishes.
			switch (_currentID) {
			case s_pricedrive:
				jumpToPrice(R.anim.move_in_left, R.anim.move_out_right);
				break;
			// Reached when the use-car page was opened from the price list rather than launched
			// directly, since a direct launch (7) is closed by the check above.
			case s_priceusecar:
				jumpToPrice(R.anim.move_in_left, R.anim.move_out_right);
				break;
			case s_activeDes:
			case s_activeNews:
			case s_help:
			case s_price:
			case s_protocol:
			case s_authorizeprotocol:
				// finish() falls through to the default break, which does nothing more.
				finish();
			default:
				break;
			}
		}
	}
	
	//============================================================================================================
	//切换Frgment
	//活动详情
	public void jumpToActiveDes(int startID, int exitID) {
		// Every jumpTo method repeats this pattern: replace whatever fragment is in the container,
		// commit, then record the new page in _currentID so backClick knows where the user is.
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentActiveDes fragment = new FragmentActiveDes();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "activeDes");
		fragTransaction.commit();
		
		_currentID = s_activeDes;
	}
	//活动新闻
	public void jumpToActiveNews(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentActionNews fragment = new FragmentActionNews();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "activeNews");
		fragTransaction.commit();
		
		// Records s_activeDes as the current page; backClick treats that code the same as
		// s_activeNews and finishes the activity.
		_currentID = s_activeDes;
	}
	
	//帮助信息
	public void jumpToHelp(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentHelp fragment = new FragmentHelp();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "help");
		fragTransaction.commit();
		
		_currentID = s_help;
	}
	
	//价格表
	public void jumpToPrice(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentPrice fragment = new FragmentPrice();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "price");
		fragTransaction.commit();
		
		_currentID = s_price;
	}
	
	//代驾 价格表
	public void jumpToDrivePrice(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentDrivePrice fragment = new FragmentDrivePrice();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "drivePrice");
		fragTransaction.commit();
		
		// This page is only opened from the price list, and backClick returns from it to that
		// list.
		_currentID = s_pricedrive;
	}
	
	//用车 价格表
	public void jumpToUseCarPrice(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentUseCarPrice fragment = new FragmentUseCarPrice();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "usecarPrice");
		fragTransaction.commit();
		
		_currentID = s_priceusecar;		
	}
	
	//代驾服务协议
	public void jumpToProtocol(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentProtocol fragment = new FragmentProtocol();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "protocol");
		fragTransaction.commit();
		
		_currentID = s_protocol;		
	}
	
	//授权服务协议
	public void jumpToAuthorizeProtocol(int startID, int exitID) {
		FragmentManager mgr = this.getBaseFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		
		fragTransaction.setCustomAnimations(startID, exitID);
		
		FragmentAuthorizeProtocol fragment = new FragmentAuthorizeProtocol();		
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "authorizeprotocol");
		fragTransaction.commit();
		
		_currentID = s_authorizeprotocol;		
	}
	
	public void showCallDlg() {
		// A new dialog is built only when none exists or the last one is no longer showing, so
		// repeated taps do not stack dialogs.
		if (_callDlg == null || !_callDlg.isShow()) {
			_callDlg = new CallServiceDlg(this);
			_callDlg.show();			
		}
	}
	
	public void hideCallDlg() {
		// Does nothing if the dialog was never shown.
		if (_callDlg != null) {
			_callDlg.hide();
		}
	}

}
