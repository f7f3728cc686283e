/*
 * Lists drivers fetched from the server, keeping them in the host activity's _driverList and
 * showing them through an adapter whose header carries the current address. The screen moves
 * between three states: a loading layout, the list, and an error view that also serves as the "no
 * drivers" view. Drivers are requested when a location is already known at start, on
 * pull-to-refresh, on the error view's refresh, and from _mapNotify when the new location lies
 * more than 500 m from the stored coordinate. A floating hint above the list shows the arrive time
 * of the first visible driver while scrolling.
 */
package com.misara.android.caraidex.activity.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.misara.android.caraidex.adapter.Adapter_Drive_DriverList;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.customtool.NetworkErrorView;
import com.misara.android.caraidex.customtool.exlistview.XListView;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.DriverInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDriverList extends BaseFragment {
	public static final int			s_normalList		= 1;
	public static final int			s_usedList			= 2;
	/**
	 * Text shown in the error view when a load ends with no drivers.
	 */
	private static final String		s_noDriver			= "没有找到司机?没关系";
	private ActivityDriverList		_rootActivity;
	private CarAidApplication		_app;
	private CustomTitle				_customTitle;
	private NetworkErrorView		_customNetworkError;
	private Adapter_Drive_DriverList			_adapter;
	private XListView				_lvDriverList;
	private LinearLayout			_layoutHint;
	private TextView				_textHintAddr;
	private TextView				_textHintContent;
	private LinearLayout			_layoutWait;
	/**
	 * Set only in initData and kept as the reference point for the 500 m check in _mapNotify; if
	 * no location was known then, both stay 0.
	 */
	private double					_lat;
	private double					_lon;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driverlist, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_rootActivity = (ActivityDriverList) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();

		initView();
		initData();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
		// Requests location again with null in place of _mapNotify, after super.onPause, unlike
		// the start and refresh paths which pass _mapNotify.
		_app.getMyLocation(null, false);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		_customTitle = (CustomTitle) _rootActivity.findViewById(R.id.common_customtitle);
		_customTitle.setTitle("司机列表");
		_customTitle.setLeftButton("找代驾", R.drawable.icon_back);
		_customTitle.getRightButton().setText("地图");
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);

		_customNetworkError = (NetworkErrorView) _rootActivity.findViewById(R.id.common_networkerror);
		_customNetworkError.useDefault();
		_customNetworkError.setRefreshListener(_errorRefreshListener);
		// The same listener serves both refresh hooks of the error view.
		_customNetworkError.setRefreshListener2(_errorRefreshListener);
		_customNetworkError.setCallService(_errorCallServiceListener);

		_lvDriverList = (XListView) _rootActivity.findViewById(R.id.driverlist_xlv);
		_layoutHint = (LinearLayout) _rootActivity.findViewById(R.id.driverlist_layout_hint);
		_textHintAddr = (TextView) _rootActivity.findViewById(R.id.driverlist_text_hintaddr);
		_textHintContent = (TextView) _rootActivity.findViewById(R.id.driverlist_text_hintcontent);

		_layoutWait = (LinearLayout) _rootActivity.findViewById(R.id.driverlist_layout_load);

		// 设置属性
		_lvDriverList.setPullLoadEnable(false);
		_lvDriverList.setPullRefreshEnable(true);
		_lvDriverList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Unlike the error-view refresh, this does not call showLoad, so the current list
				// stays visible until the response arrives.
				_app.getMyLocation(_mapNotify, false);
				_app.getDriversRQ(_network);
			}

			@Override
			public void onLoadMore() {

			}
		});

		_lvDriverList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateHint(firstVisibleItem);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The adapter is created once and reused if onActivityCreated runs again on this instance.
		if (_adapter == null) {
			_adapter = new Adapter_Drive_DriverList(_rootActivity, _app);
			_lvDriverList.setAdapter(_adapter);
		}

		_app.getMyLocation(_mapNotify, false);

		// Loading is always shown, but drivers are requested here only when a location exists.
		// Otherwise the request comes from _mapNotify: with _lat and _lon still 0, any location
		// more than 500 m from (0, 0) triggers it.
		showLoad();
		if (_app._myLocation != null) {
			_lat = _app._myLocation.getLatitude();
			_lon = _app._myLocation.getLongitude();
			_app.getDriversRQ(_network);
		}
	}

	/**
	 * 更新悬浮的提示的内容
	 * 
	 * @param item 第一个可见的项
	 */
	private void updateHint(int item) {
		// The hint never shows while the list itself is hidden.
		if (_lvDriverList.getVisibility() != View.VISIBLE) {
			_layoutHint.setVisibility(View.INVISIBLE);
		} else {
			// Positions at or past the end of the adapter's list leave the hint unchanged.
			// Positions 0 and 1 hide it, and from 2 on it shows the ArriveTime of the driver at
			// that index, e.g. position 3 shows get(3).ArriveTime.
			if (item < _adapter.get_list().size()) {
				if (item <= 1) {
					_layoutHint.setVisibility(View.INVISIBLE);
				} else {
					_layoutHint.setVisibility(View.VISIBLE);
					DriverInfo dd = _adapter.get_list().get(item);
					_textHintContent.setText(dd.ArriveTime);
				}
			}
		}
	}

	/** 返回 */
	private View.OnClickListener	_titleLeftListener	= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Back closes the whole activity, while the detail
												// screen returns to this list instead.
												_rootActivity.finish();
											}
										};

	/** 地图 */
	private View.OnClickListener	_titleRightListener	= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												_rootActivity.jumpToMap(R.anim.move_in_right, R.anim.move_out_left);
											}
										};

	/** 错误刷新 */
	private View.OnClickListener	_errorRefreshListener	= new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Shows loading before asking for both location and
													// drivers again.
													showLoad();
													_app.getMyLocation(_mapNotify, false);
													_app.getDriversRQ(_network);
												}
											};

	/** 错误联系客服 */
	private View.OnClickListener	_errorCallServiceListener	= new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Passes a fixed number to jumpTocall.
														ConstFun.jumpTocall(_rootActivity, "4000000000");
													}
												};

	private CarAidApplication.AppMapNotify	_mapNotify	= new CarAidApplication.AppMapNotify() {
											@Override
											public void onUpdateMyLocation() {
												// The address goes both to the floating hint and to
												// the adapter header; an empty address or a missing
												// location shows the same fallback text.
												if (_app._myLocation != null) {
													if (!StringUtils.isNullOrEmpty(_app._myLocation.getAddrStr())) {
														_textHintAddr.setText(_app._myLocation.getAddrStr());
														_adapter.setHeadAddr(_app._myLocation.getAddrStr());
													} else {
														_textHintAddr.setText("无法获取当前位置");
														_adapter.setHeadAddr("无法获取当前位置");
													}
													_adapter.notifyDataSetChanged();

													LatLng p1 = new LatLng(_lat, _lon);
													LatLng p2 = new LatLng(_app._myLocation.getLatitude(),
													   _app._myLocation.getLongitude());

													// 小于500米不用重新请求
													if (DistanceUtil.getDistance(p1, p2) > 500) {
														_app.getDriversRQ(_network);
													}
												} else {
													_textHintAddr.setText("无法获取当前位置");
													_adapter.setHeadAddr("无法获取当前位置");
												}
											}
										};

	private CarAidNetworkNotify		_network	= new CarAidNetworkNotify() {
											@Override
											public void onSuccess(int ResultId, Object result) {
												_lvDriverList.stopRefresh();
												CarAidResponseEx resResult = (CarAidResponseEx) result;

												_lvDriverList.stopRefresh();

												if (resResult.getSuccess()) {
													if (resResult.checkMethod("GetDrivers")) {
														try {
															// The list belongs to the activity, not to this
															// fragment, and is cleared before refilling so each
															// response replaces it. If parsing fails partway,
															// the drivers parsed so far are still shown and only
															// the refresh time is skipped.
															_rootActivity._driverList.clear();

															JSONArray jsonArr = new JSONArray(
															   resResult.getResult());
															for (int i = 0; i < jsonArr.length(); i++) {
																JSONObject jsonObj = jsonArr.getJSONObject(i);
																DriverInfo driver = new DriverInfo();
																driver.jsonToObject(jsonObj);
																_rootActivity._driverList.add(driver);
															}

															_lvDriverList.setRefreshTime(
															   StringUtils.getTimeStr(Calendar.getInstance()));
														} catch (Exception e) {
															CommonFun.showDebugMsg(true, "Exception", e.getMessage());
														}

														// Reached only for GetDrivers; a successful response
														// for another method leaves the screen as it was.
														showNormal();
													}
												} else {
													// The error code is converted by
													// ConstFun.getErrorInt. For -1000 the activity
													// returns that result and closes. Other errors clear
													// the list only for GetDrivers, and showNormal then
													// shows the list that is left or the "no drivers"
													// view.
													if (ConstFun.getErrorInt(resResult.getErrorCode()) == -1000) {
														_rootActivity.setResult(-1000);
														_rootActivity.finish();
													} else {
														if (resResult.checkMethod("GetDrivers")) {
															_rootActivity._driverList.clear();
														}
														showNormal();
													}

												}
											}

											@Override
											public void onError(int method, Object info) {
												CommonFun.showHintMsg(_rootActivity, info.toString());
												// Clearing the list makes showNormal always end in
												// the error view with the "no drivers" text.
												_rootActivity._driverList.clear();
												_lvDriverList.stopRefresh();
												showNormal();
											}

											@Override
											public void onNoNetwork(int method, Object info) {
												_rootActivity._driverList.clear();
												_lvDriverList.stopRefresh();
												showNormal();
												CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
											}
										};

	/** 更新司机列表 */
	private List<DriverInfo> updateDriverList() {
		// Returns the activity's list object itself, so the adapter and the activity share one
		// list.
		return _rootActivity._driverList;
	}

	/** 显示加载界面,起始状态 */
	private void showLoad() {
		_layoutWait.setVisibility(View.VISIBLE);

		_lvDriverList.setVisibility(View.INVISIBLE);
		_layoutHint.setVisibility(View.INVISIBLE);
		_customNetworkError.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示司机列表,没有司机时显示提示界面
	 */
	private void showNormal() {
		// Any driver shows the list and hides every other state; zero drivers hand over to
		// showNoNetwork with s_noDriver.
		if (_rootActivity._driverList.size() > 0) {
			_layoutWait.setVisibility(View.INVISIBLE);
			_lvDriverList.setVisibility(View.VISIBLE);
			_layoutHint.setVisibility(View.INVISIBLE);
			_customNetworkError.setVisibility(View.INVISIBLE);

			_adapter.set_list(updateDriverList());
			_adapter.notifyDataSetChanged();
		} else {
			showNoNetwork(s_noDriver);
		}
	}

	/**
	 * 显示无网络界面
	 * 
	 * @param title 标题,提供一部分自定义的元素
	 */
	private void showNoNetwork(String title) {
		// The caller's text is set first; then the wait layout, list and hint are hidden and only
		// the error view is shown.
		_customNetworkError.setTextViewDes(title);

		_layoutWait.setVisibility(View.INVISIBLE);

		_lvDriverList.setVisibility(View.INVISIBLE);
		_layoutHint.setVisibility(View.INVISIBLE);
		_customNetworkError.setShowType(1);
		_customNetworkError.setVisibility(View.VISIBLE);
	}

}
