/*
 * Runs a driving-service flow in one container by replacing the fragment in fragment_layout_main:
 * driver list, driver detail, order form, voucher picker and a map. Each jumpTo method commits a
 * replace with the given enter and exit animations and records the page in _currentID, which the
 * back key uses to step to an earlier page. Submitting the order form sends a create-order request
 * through the application with _network as the callback. _info keeps the form's entries while the
 * voucher picker is open.
 */
package com.misara.android.caraidex.activity.drive;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.misara.android.caraidex.activity.mycenter.FragmentPreferential;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.DriveInfo;
import com.misara.android.caraidex.struct.DriverInfo;
import com.misara.android.caraidex.struct.Order_StatusInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.CommonFun;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityDriverList extends BaseActivity{
	public static final int s_adapterInit = 1;			//初始化
	public static final int s_adapterShow = 2;			//属性界面更新显示
	public static final int s_adapterMore = 3;			//用与属性分页查看
	public static final int s_adapterFinish = 4;		//属性更新完成
	//界面ID
	private static final int s_driverList = 1;			//司机列表
	private static final int s_driverDetail = 2;		//司机详细信息
	private static final int s_driveOrder = 3;			//代驾订单
	private static final int s_preferential = 4;		//优惠券
	/**
	 * Shares the value 2 with s_driverDetail, so back from the map goes to the driver list exactly
	 * as back from the detail page does.
	 */
	private static final int s_baidumap = 2;			//百度地图

	/**
	 * Searched by getDriverInfo to turn a driver ID into the entry shown on the detail page.
	 */
	public List<DriverInfo> _driverList = new ArrayList<DriverInfo>();
	/**
	 * Set by jumpToDriverDetail and cleared by jumpToDriverList; the back key, the order page's
	 * title button and order submission read its DriverID.
	 */
	public DriverInfo _selectDriver;
	private int _currentID = 0;//当前界面ID
	private CarAidApplication _app;

	/**
	 * Filled from the form by jumpToPerferential so that jumpToDriveOrder can put the entries
	 * back; jumpToDriverDetail clears it, so a new detail visit starts a blank order.
	 */
	private DriveInfo _info = null;//代驾订单信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		_app = (CarAidApplication) getApplication();		
		setResult(RESULT_CANCELED);
		initView();
		initData();
	}
	private void initView() {
		//显示司机列表---------------------------------------------------------------------------------------
		setResult(RESULT_CANCELED);
		// Zero animation IDs, so the first list appears without a transition.
		jumpToDriverList(0, 0);
	}
	private void initData() {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Back is always consumed here, stepping one page at a time with left-moving
			// animations: voucher (4) to order (3) to detail (2) to list (1), and from the list
			// the activity finishes.
			if (_currentID>s_driverList) {
				if (_currentID==s_preferential) {//代金券界面,返回->代驾订单
					jumpToDriveOrder(R.anim.move_in_left, R.anim.move_out_right);
					return true;
				} else if (_currentID==s_driveOrder) {//代驾订单,返回->司机详细信息
					jumpToDriverDetail(_selectDriver.DriverID, R.anim.move_in_left, R.anim.move_out_right);
					return true;
				} else if (_currentID==s_driverDetail || _currentID==s_baidumap) {//司机详细信息,返回->司机列表
					jumpToDriverList(R.anim.move_in_left, R.anim.move_out_right);
					return true;
				}					
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	public void jumpToDriverList(int startID, int endID) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		FragmentDriverList fragment = new FragmentDriverList();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "driverList");
		fragTransaction.commit();
		// No driver is selected while the list is showing.
		_selectDriver = null;
		_currentID = s_driverList;
	}
	public void jumpToMap(int startID, int endID) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		FragmentDriverMap fragment = new FragmentDriverMap();
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "driverMap");
		fragTransaction.commit();
		_currentID = s_baidumap;
	}
	public void jumpToDriverDetail(String driverID, int startID, int endID) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		FragmentDriverDetail fragment = new FragmentDriverDetail();
		// getDriverInfo returns null when the ID is not in _driverList, and that null is passed to
		// the fragment as is.
		_selectDriver = getDriverInfo(driverID);
		fragment.setDriverInfo(_selectDriver);
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "driverDetail");
		fragTransaction.commit();
		// Makes sure voucher item 0 is selected whenever nothing is selected.
		if (_app._preferentialMgr.getSelectCount()==0) _app._preferentialMgr.setSelectItem(0);
		_info = null;
		_currentID = s_driverDetail;
	}
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//显示司机详细信息
			jumpToDriverDetail(_selectDriver.DriverID, R.anim.move_in_left, R.anim.move_out_right);
		}
	};
	public void jumpToDriveOrder(int startID, int endID) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		FragmentDriveOrderInfo fragment = new FragmentDriveOrderInfo();
		fragment.setOpenPreferentialLinstener(_openLinstener);
		fragment.setSubmitLinstener(_submitLinstener);
		fragment.setLeftTitleLinstener(_titleLeftListener);
		// The order form here hides its driver-count row and shows its own title bar.
		fragment.showDriverNumItem(false);//不显示司机数据
		fragment.showCustomTitle(true);
		// Restores the entries saved when the voucher page was opened.
		if (_info!=null) fragment.setOrderInfo(_info);//已经存在的订单
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "DriveOrder");
		fragTransaction.commit();
		_currentID = s_driveOrder;
	}
	public DriverInfo getDriverInfo(String DriverID) {
		// Linear scan with equals; the first match wins, and null is returned when there is no
		// match or the list is null.
		if (_driverList != null) {
			for(DriverInfo info:_driverList) {
				if (info.DriverID.equals(DriverID)) return info;
			}
		}
		return null;
	}
	private View.OnClickListener _submitLinstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Found by the tag jumpToDriveOrder commits under, which is the page whose submit
			// button triggers this listener.
			FragmentDriveOrderInfo fragment = (FragmentDriveOrderInfo) getSupportFragmentManager().findFragmentByTag("DriveOrder");
			// Disabled to block duplicate submits; re-enabled here on validation failure, or in
			// onSuccess, onNoNetwork and onError.
			fragment.getSubmitButton().setEnabled(false);
			DriveInfo info = new DriveInfo();
			if (fragment.createOrder(info)) {//生成订单
				fragment.hideMsgDlg();
				// The driver comes from the selected driver, not from the form.
				info.DriverID = _selectDriver.DriverID;
				// The outcome arrives later through _network, which is where the button gets
				// re-enabled.
				_app.createDriveOrderRQ(info, _network);//生成订单请求,显示提示消息
			} else {
				fragment.getSubmitButton().setEnabled(true);
			}
		}
	};
	private View.OnClickListener _openLinstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jumpToPerferential(R.anim.move_in_right, R.anim.move_out_left);
		}
	};
	private View.OnClickListener _titleRightListener = new View.OnClickListener() {//优惠券完成
		@Override
		public void onClick(View v) {
			jumpToDriveOrder(R.anim.move_in_left, R.anim.move_out_right);
		}
	};
	public void jumpToPerferential(int startID, int endID) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction fragTransaction = mgr.beginTransaction();
		fragTransaction.setCustomAnimations(startID, endID);
		// Must run while the order page is current: the form is found by its tag and read into
		// _info before it is replaced.
		FragmentDriveOrderInfo orderfragment = (FragmentDriveOrderInfo) mgr.findFragmentByTag("DriveOrder");
		if (_info==null) _info = new DriveInfo();
		orderfragment.createOrder(_info);//创建订单,为了传递到优惠信息中去

		FragmentPreferential fragment = new FragmentPreferential();
		// The voucher page opens in select mode with a count of 1, and its done button returns to
		// the order page.
		fragment.setSelectType(true);//运行选择
		fragment.showCustomTitle(true);//--true:显示自定义标题
		fragment.updateSelectNum(1);
		fragment.setTitleRightListener(_titleRightListener);
		fragTransaction.replace(R.id.fragment_layout_main, fragment, "Preferential");
		fragTransaction.commit();
		_currentID = s_preferential;
	}
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int id, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// Only the create-order response is handled; other methods are ignored.
			if (response.checkMethod("CreateDriveOrder")) {
				if (response.getSuccess()) {
					//创建订单,显示提示信息,跳转到司机详细信息界面
					FragmentDriveOrderInfo fragment = (FragmentDriveOrderInfo) getSupportFragmentManager().findFragmentByTag("DriveOrder");
					fragment.getSubmitButton().setEnabled(true);
					CommonFun.showHintMsg(_app, "创建订单成功,请等待司机联系");
					Order_StatusInfo info = new Order_StatusInfo();
					info.OrderNo = response.getResult();
					info.Status = 1;
					info.CreateTime = Calendar.getInstance().getTimeInMillis();
					// Returning to the detail page also clears _info, so the next order starts
					// empty.
					jumpToDriverDetail(_selectDriver.DriverID, R.anim.move_in_left, R.anim.move_out_right);
				} else {
					// Error code -1000 closes the activity with result -1000 for the caller. Any
					// other failure re-enables submit and shows the server's error description.
					if (ConstFun.getErrorInt(response.getErrorCode())==-1000) {
						setResult(-1000);
						finish();
					} else {
						FragmentDriveOrderInfo fragment = (FragmentDriveOrderInfo) getSupportFragmentManager().findFragmentByTag("DriveOrder");
						fragment.getSubmitButton().setEnabled(true);
						CommonFun.showHintMsg(ActivityDriverList.this, response.getErrorDes());
					}
				}
			}
		}
		@Override
		public void onNoNetwork(int id, Object ret) {
			CommonFun.showHintMsg(_app, "与服务器连接超时,请稍候再重试...");
			FragmentDriveOrderInfo fragment = (FragmentDriveOrderInfo) getSupportFragmentManager().findFragmentByTag("DriveOrder");
			fragment.getSubmitButton().setEnabled(true);
		}
		@Override
		public void onError(int id, Object ret) {
			// The error object's text is shown both as a debug message and as a user hint.
			CommonFun.showDebugMsg(null, ret.toString());
			CommonFun.showHintMsg(_app, ret.toString());
			FragmentDriveOrderInfo fragment = (FragmentDriveOrderInfo) getSupportFragmentManager().findFragmentByTag("DriveOrder");
			fragment.getSubmitButton().setEnabled(true);
		}
	};		
}
