/*
 * Drives a booking detail screen whose inputs depend on the host activity's
 * _useCarInfo.ServiceType, which is one of s_anyCall, s_dayCar, s_fromAir or s_toAir.
 * onActivityCreated binds the activity and application, and then initData runs the matching init
 * method, which fills the input views and seeds the shared _cal booking time. The time dialog, the
 * address jumps and the flight selection then change those views or _useCarInfo. The price button
 * copies the entered addresses into the activity's start and end address objects before opening
 * the estimate screen. The create button runs the matching create method to move view contents
 * into _useCarInfo and sends the order request, whose reply, like the car-type list reply, comes
 * back through _network.
 */
package com.misara.android.caraidex.activity.usecar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.customtool.UseCarCheckBox;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.AreaCarType;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.customui.GuideButton;
import zenvetra.library.common.dialog.DateTimeDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment:用车明细
 */
public class FragmentUseCarDetail extends BaseFragment {
	/**	主基础Activity */
	private ActivityUseCarDetail _rootActivity;
	/**	应用程序 */
	private CarAidApplication _app;
	/**
	 * Starts true and gates showMyLocation; when false, that method leaves the map untouched.
	 */
	private boolean _active = true;
	/**	自定义标题栏 */
	private CustomTitle _customTitle;
	/**	中心用手机城市定位显示地图 */
	private MapView _mapView;
	/**	中心地图控制 */
	private BaiduMap mBaiduMap;
	/**	当前模式 */
	private LocationMode mCurrentMode;
	/**	标注图标 */
	BitmapDescriptor mCurrentMarker;
	/**	我的位置信息 */
	public MyLocationData _mylocData = null;
	/**	下部详细内容 - LinearLayout */
	private LinearLayout _layoutInput;
	/**	下部详细内容 - 自定义按钮-地址 */
	private GuideButton _btnAddr;
	/**	下部详细内容 - 自定义按钮-时间 */
	private GuideButton _btnTime;
	/**	下部详细内容 - ImageView */
	private ImageView _imageGwhere;
	/**	下部详细内容 - 文本-顶部 */
	private TextView _textGtop;
	/**	下部详细内容 - 文本-底部 */
	private TextView _textGbottom;
	/**	下部详细内容 - 自定义用车类型选择-收入型 */
	private UseCarCheckBox _cbIncome;
	/**	下部详细内容 - 自定义用车类型选择-商务型 */
	private UseCarCheckBox _cbBusiness;
	/**	下部详细内容 - 自定义用车类型选择-舒适型 */
	private UseCarCheckBox _cbCosy;
	/**	下部详细内容 - 自定义用车类型选择-豪华型 */
	private UseCarCheckBox _cbLuxruy;
	/**	下部详细内容 - 按钮-车费预估 */
	private Button _btnPrice;
	/**	下部详细内容 - 按钮-创建用车订单 */
	private Button _btnCreate;
	/**	下部详细内容 - 文本-车型价格 */
	private TextView _textOpenPrice;
	/**	下部详细内容 - TextView-错误信息 */
	private TextView _textErrorDes;
	/**	下部详细内容 - 四格横线1 */
	private View _view1;
	/**	下部详细内容 - 四格横线2 */
	private View _view2;
	/**	下部详细内容 - 四格横线3 */
	private View _view3;
	/**	地图缩放级别 */
	private static final int s_zoom = 13;
	/**	创建 - 日期时间选择对话框 */
	private DateTimeDlgFragment _dateDlg = null;
	/**	创建 - 时间 */
	private Calendar _cal = null;

	/**	标题栏左按键点击事件 - 返回 */
	private OnClickListener _titleLeftListener = new OnClickListener() {
		// Every listener below reads _rootActivity when clicked, so they depend on
		// onActivityCreated having assigned it before the first click.
		@Override
		public void onClick(View v) {
			_rootActivity.finish();
		}
	};
	/**	出发地点单击事件 */
	private OnClickListener _startAddrListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the start-address picker; the new address is expected to come back through the
			// activity's shared _useCarInfo fields, which the init methods read.
			_rootActivity.jumpToStartAutoAddress(R.anim.move_in_right, R.anim.move_out_left);
		}
	};
	/**	终点地点单击事件 */
	private OnClickListener _endAddrListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.jumpToEndAutoAddress(R.anim.move_in_right, R.anim.move_out_left);
		}
	};
	/**
	 * 用车详细界面网络请求处理对象<br>
	 * - 创建用车订单<br>
	 * - 获取城市车型服务
	 */
  	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		@Override
		public void onSuccess(int actionID, Object retObj) {
			// Both requests sent from this screen (CreateOrder and GetAreaCarType) report here, so
			// the response is told apart by its method name below.
			CarAidResponseEx resp = (CarAidResponseEx) retObj;
			
			// The error code -1000 is checked before the method name, so either request that fails
			// with it closes the screen and hands -1000 back to the caller as the activity result.
			if ( !resp.getSuccess() && ConstFun.getErrorInt(resp.getErrorCode()) == -1000 ) {
				_rootActivity.setResult(-1000);
				_rootActivity.finish();
			} else {
				if (resp.checkMethod("CreateOrder")) {			//创建订单
					if (resp.getSuccess()) {
						// The order number the server returns is stored on the shared booking info
						// so that the car-list screen opened next can use it.
						_rootActivity._useCarInfo.OrderNo = resp.getResult();
						_rootActivity.jumpToCarList(R.anim.move_in_right, R.anim.move_out_left);
					} else {
						_textErrorDes.setText(resp.getErrorDes());
						// The create button was disabled when the request was sent; it is enabled
						// again here so the user can retry after reading the error.
						_btnCreate.setEnabled(true);
					}
				} else if (resp.checkMethod("GetAreaCarType")) {		//获取城市车型服务
					if (resp.getSuccess()) {
						// The list lives on the application object, so it is cleared before
						// refilling; without that, entries from an earlier load would be added
						// twice.
						_app._carTypeList.clear();
						resp.getAreaCarType(_app._carTypeList);
						updateCarType();
						_rootActivity.hideDlg();
					} else {
						CommonFun.showHintMsg(_app, resp.getErrorDes());
						// Without a car-type list the screen cannot offer any car type, so a
						// failed load leaves the screen after showing the server's message.
						_rootActivity.backClick();
					}
				}
			}
		}

		@Override
		public void onNoNetwork(int actionID, Object retObj) {
			// Shared by both requests: the loading dialog is hidden and the create button enabled
			// again, whichever request timed out.
			_rootActivity.hideDlg();
			_btnCreate.setEnabled(true);
			_textErrorDes.setText("与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int actionID, Object retObj) {
			// Same recovery as onNoNetwork, but the text shown is the retObj's own toString.
			_rootActivity.hideDlg();
			_btnCreate.setEnabled(true);
			_textErrorDes.setText(retObj.toString());
		}
	};
    /**	我的位置响应处理(不做处理) */
	private CarAidApplication.AppMapNotify _mapNotify = new CarAidApplication.AppMapNotify() {
		@Override
		public void onUpdateMyLocation() {
		}
	};
	/**	点击时间按钮 */
	private OnClickListener _openTimeDlgClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			initDateTimeDlg();
		}
	};
	/**	点击时间对话框OK键 */
	private OnClickListener _timeRetClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chosen time replaces _cal, which the create methods later check and format into
			// BookTime.
			_cal = _dateDlg.getCalendar();
			// Only the types that show a time view are updated here; s_anyCall has no case, so its
			// label stays unchanged.
			switch (_rootActivity._useCarInfo.ServiceType) {
				case UseCarPriceMgr.s_dayCar:
					_btnTime.setText( getTimeStr(_cal), Color.rgb(66, 165, 239) );
					break;
				case UseCarPriceMgr.s_toAir:
					_textGtop.setText( getTimeStr(_cal) );
					_textGtop.setTextColor(Color.rgb(66, 165, 239));
					break;
				case UseCarPriceMgr.s_fromAir:
					// Airport pickup also records the chosen time on the flight plan, so
					// initFromAir can read it back as ArrTime the next time this screen opens.
					_rootActivity._useCarInfo.AirPlan.ArrTime = StringUtils.getDateTimeToString(_cal, "yyyy-MM-dd HH:mm");
					_textGtop.setText( getTimeStr(_cal) );
					_textGtop.setTextColor(Color.rgb(66, 165, 239));
					break;
			}
			// The dialog is closed only after _cal and the label are updated, so the label never
			// shows a time that _cal does not hold.
			_dateDlg.dismiss();
		}
	};
	/**	选择航班 */
	private OnClickListener _jumpAirNoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			_rootActivity.jumpToSelectTime(R.anim.move_in_right, R.anim.move_out_left);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only finds views and attaches listeners; data that needs the activity waits for
		// onActivityCreated, which runs after this.
		View view = inflater.inflate(R.layout.frag_usecar_detail, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast requires this fragment to be hosted by ActivityUseCarDetail; initData below
		// relies on both fields set here.
		_rootActivity = (ActivityUseCarDetail) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();

		initData();
	}

	@Override
	public void onResume() {
		// The map view gets the fragment's resume, pause and destroy calls forwarded to it; the
		// null check covers lifecycle calls that arrive before initView has run.
		if (null != _mapView) {
			_mapView.onResume();
		}
		// Page timing for analytics is opened here and closed in onPause under the same class-name
		// key, so the two calls must stay paired.
		MobclickAgent.onPageStart( getClass().getSimpleName() );
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if (null != _mapView) {
			_mapView.onPause();
		}
		MobclickAgent.onPageEnd( getClass().getSimpleName() );
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (null != _mapView) {
			_mapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 * @param view	布局视图
	 */
	private void initView(View view) {
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_layoutInput = (LinearLayout) view.findViewById(R.id.usecardetail_layout_input);
		_btnAddr = (GuideButton) view.findViewById(R.id.usecardetail_btn_addr);
		_btnTime = (GuideButton) view.findViewById(R.id.usecardetail_btn_time);
		_imageGwhere = (ImageView) view.findViewById(R.id.usecardetail_image_gwhere);
		_textGtop = (TextView) view.findViewById(R.id.usecardetail_text_gtop);
		_textGbottom = (TextView) view.findViewById(R.id.usecardetail_text_gbottom);
		_cbIncome = (UseCarCheckBox) view.findViewById(R.id.usecardetail_cb_income);
		_cbBusiness = (UseCarCheckBox) view.findViewById(R.id.usecardetail_cb_business);
		_cbCosy = (UseCarCheckBox) view.findViewById(R.id.usecardetail_cb_cosy);
		_cbLuxruy = (UseCarCheckBox) view.findViewById(R.id.usecardetail_cb_luxruy);
		_btnPrice = (Button) view.findViewById(R.id.usecardetail_btn_price);
		_btnCreate = (Button) view.findViewById(R.id.usecardetail_btn_create);
		_textOpenPrice = (TextView) view.findViewById(R.id.usecardetail_text_openprice);
		_textErrorDes = (TextView) view.findViewById(R.id.usecardetail_text_error);
		_view1 = view.findViewById(R.id.usecardetail_view1);
		_view2 = view.findViewById(R.id.usecardetail_view2);
		_view3 = view.findViewById(R.id.usecardetail_view3);
		
		_mapView = (MapView) view.findViewById(R.id.baidumap_mapview);
		// mBaiduMap is the controller that initData and showMyLocation use to move the camera and
		// draw the location marker.
		mBaiduMap = _mapView.getMap();

		_btnPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch copies the entered addresses into the activity's _startAddr and
				// _endAddr. A return inside a branch leaves onClick without opening the estimate
				// screen; a break falls through to the jump below.
				switch (_rootActivity._useCarInfo.ServiceType) {
					case UseCarPriceMgr.s_anyCall: {
						// The label still showing the placeholder text means no address was
						// picked, so the device's last known location is used, with both its
						// address and coordinates.
						if (_textGtop.getText().equals("我的位置")) {
							_rootActivity._startAddr._addr = _app._myLocation.getAddrStr();
							_rootActivity._startAddr._point = new LatLng( _app._myLocation.getLatitude(), _app._myLocation.getLongitude() );
						} else {
							_rootActivity._startAddr._addr = _textGtop.getText().toString().trim();
							// A typed or picked address carries text only; the point is set to
							// null so coordinates from an earlier tap are not reused.
							_rootActivity._startAddr._point = null;
						}
						
						if (_textGbottom.getText().equals("终点")) {
							CommonFun.showHintMsg(_rootActivity, "输入终点才能进行车费预估");
							return;
						} else {
							_rootActivity._endAddr._addr = _textGbottom.getText().toString().trim();
							_rootActivity._endAddr._point = null;
							// Compares the two address objects through their own equals, after
							// both have been filled; identical start and end blocks the estimate.
							if ( _rootActivity._startAddr.equals(_rootActivity._endAddr) ) {
								CommonFun.showHintMsg(_rootActivity, "起点和终点名称一样!请重新输入");
								return;
							}
						}
						break;
					}
					case UseCarPriceMgr.s_dayCar: {
						if (_btnAddr.getText().equals("我的位置")) {
							_rootActivity._startAddr._addr = _app._myLocation.getAddrStr();
							_rootActivity._startAddr._point = new LatLng( _app._myLocation.getLatitude(), _app._myLocation.getLongitude() );
						} else {
							_rootActivity._startAddr._addr = _btnAddr.getText().toString().trim();
							_rootActivity._startAddr._point = null;
						}
						break;
					}
					case UseCarPriceMgr.s_fromAir: {
						// The start point is the flight's arrival place (end plus ArrAirport); an
						// empty result is taken to mean no flight has been chosen yet.
						_rootActivity._startAddr._addr = _rootActivity._useCarInfo.AirPlan.end + _rootActivity._useCarInfo.AirPlan.ArrAirport;
						_rootActivity._startAddr._point = null;
						if ( StringUtils.isNullOrEmpty(_rootActivity._startAddr._addr) ) {
							CommonFun.showHintMsg(_rootActivity, "请选择航班信息!");
							return;
						} else if ( _btnAddr.getText().equals("有了下车地点，就能预估费用") ) {
							CommonFun.showHintMsg(_rootActivity, "输入终点才能进行车费预估");
							return;
						} else {
							_rootActivity._endAddr._addr = _btnAddr.getText().toString().trim();
							_rootActivity._endAddr._point = null;
						}
						break;
					}
					case UseCarPriceMgr.s_toAir: {
						if (_btnAddr.getText().equals("我的位置")) {
							_rootActivity._startAddr._addr = _app._myLocation.getAddrStr();
							_rootActivity._startAddr._point = new LatLng( _app._myLocation.getLatitude(), _app._myLocation.getLongitude() );
						} else {
							_rootActivity._startAddr._addr = _btnAddr.getText().toString().trim();
							_rootActivity._startAddr._point = null;
						}
						// For airport drop-off the destination is the airport stored in EndAddr,
						// which initToAir may have filled from the user's airport list.
						_rootActivity._endAddr._addr = _rootActivity._useCarInfo.EndAddr;
						_rootActivity._endAddr._point = null;
						if ( StringUtils.isNullOrEmpty(_rootActivity._endAddr._addr) ) {
							CommonFun.showHintMsg(_rootActivity, "请点击选择机场!");
							return;
						}
						break;
					}
				}

				_rootActivity.jumpToCountPrice(R.anim.move_in_right, R.anim.move_out_left);
			}
		});
		
		_btnCreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts true, so a service type matching none of the cases sends the request
				// without any per-type checks.
				boolean bRet = true;
				switch (_rootActivity._useCarInfo.ServiceType) {
				case UseCarPriceMgr.s_anyCall:
					bRet = createAnyCall();
					break;
				case UseCarPriceMgr.s_dayCar:
					bRet = createDayCar();
					break;
				case UseCarPriceMgr.s_fromAir:
					bRet = createFromAir();
					break;
				case UseCarPriceMgr.s_toAir:
					bRet = createToAir();
					break;
				}
				if (!bRet) {
					return;
				}

				// Disabled before sending so repeated taps cannot create duplicate orders; the
				// failure paths in _network enable it again, and a successful reply moves to the
				// car list instead.
				_btnCreate.setEnabled(false);
				_app.createUseCarOrderRQ(_rootActivity._useCarInfo, _network);
			}
		});
		
		//车型价格
		_textOpenPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the car-type price screen; it works the same way for every service type.
				_rootActivity.jumpToCarTypePrice(R.anim.move_in_right, R.anim.move_out_left);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		_customTitle.setTitle(_rootActivity._useCarInfo.serviceTypeStr());
		_customTitle.setLeftButton("用车", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.hideRightButton();

		// Each init method sets _cal and the view texts for its service type; createXxx methods
		// later depend on _cal not being null.
		switch (_rootActivity._useCarInfo.ServiceType) {
			case UseCarPriceMgr.s_anyCall:
				initAnyCall();
				break;
			case UseCarPriceMgr.s_dayCar:
				initDayCar();
				break;
			case UseCarPriceMgr.s_toAir:
				initToAir();
				break;
			case UseCarPriceMgr.s_fromAir:
				initFromAir();
				break;
		}
		
		// Draws from any car-type list already cached on the application; when the list is empty
		// this returns at once and the request below fills it.
		updateCarType();
		_mapView.showZoomControls(false);
		// The camera starts at the application's last known location; showMyLocation then draws
		// the marker and repeats the same camera move.
		LatLng point = new LatLng(_app._myLocation.getLatitude(), _app._myLocation.getLongitude());
		MapStatus ms = new MapStatus.Builder().overlook(-20).target(point).zoom(s_zoom).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms), 1000);
		showMyLocation(_app._myLocation);
		// Asks the application for a fresh location, but _mapNotify ignores the update, so the map
		// keeps the position drawn here.
		_app.getMyLocation(_mapNotify, false);

		//加载列表
		if ( listIsNullOrEmpty() ) {
			// A new list is assigned before the request, because the GetAreaCarType reply calls
			// clear on it and would fail if it were still null.
			_app._carTypeList = new ArrayList<AreaCarType>();
			// The dialog is hidden by updateCarType after a successful reply, or by onError or
			// onNoNetwork.
			_rootActivity.showDlg("加载数据中...");
			//全部四种服务类型 1|2|4|8
			int serviceType = 15;
			_app.getAreaCarTypeRQ( _app._myLocation.getCity(), serviceType, _network );
		}
	}
	
	/**
	 * 判断城市汽车类型列表是否为空
	 * @return true=空
	 */
	private boolean listIsNullOrEmpty() {
		// The list is stored on the application, so a list loaded by an earlier visit counts as
		// not empty and skips the reload.
		return ( _app._carTypeList == null || _app._carTypeList.size() == 0 );
	}

	/**
	 * Shows only the check boxes whose car type the city offers for the current service type,
	 * checks each of them, and sets the three divider lines between the visible boxes. Each found
	 * type adds its own bit to value: economy 2, cosy 4, business 1, luxury 8. The sum only works
	 * as a bit set when each car type appears at most once for the service type.
	 */
	public void updateCarType() {
		if ( listIsNullOrEmpty() ) {			//如果车型列表为空
			return;
		}

		// All four boxes and dividers are hidden first, so boxes from a different service type or
		// an older list do not stay on screen.
		_cbIncome.setVisibility(View.GONE);
		_cbCosy.setVisibility(View.GONE);
		_cbBusiness.setVisibility(View.GONE);
		_cbLuxruy.setVisibility(View.GONE);
		_view1.setVisibility(View.GONE);
		_view2.setVisibility(View.GONE);
		_view3.setVisibility(View.GONE);
		
		int value = 0;
		AreaCarType areaCarType;
		for (int i = 0; i < _app._carTypeList.size(); i++) {
			areaCarType = _app._carTypeList.get(i);
			if (areaCarType.ServiceType == _rootActivity._useCarInfo.ServiceType) {
				switch (areaCarType.CarType) {
					case UseCarPriceMgr.s_economy:		//收入型
						_cbIncome.setContent(areaCarType.CarTypeName, R.drawable.image_usecar_income, UseCarPriceMgr.s_economy);
						_cbIncome.setVisibility(View.VISIBLE);
						_cbIncome.setCheck(true);
						value += 2;
						break;
					case UseCarPriceMgr.s_cosy:			//舒适型
						_cbCosy.setContent(areaCarType.CarTypeName, R.drawable.image_usecar_cosy, UseCarPriceMgr.s_cosy);
						_cbCosy.setVisibility(View.VISIBLE);
						_cbCosy.setCheck(true);
						value += 4;
						break;
					case UseCarPriceMgr.s_business:		//商务型
						_cbBusiness.setContent(areaCarType.CarTypeName, R.drawable.image_usecar_business, UseCarPriceMgr.s_business);
						_cbBusiness.setVisibility(View.VISIBLE);
						_cbBusiness.setCheck(true);
						value += 1;
						break;
					case UseCarPriceMgr.s_luxury:		//豪华型
						_cbLuxruy.setContent(areaCarType.CarTypeName, R.drawable.image_usecar_luxruy, UseCarPriceMgr.s_luxury);
						_cbLuxruy.setVisibility(View.VISIBLE);
						_cbLuxruy.setCheck(true);
						value += 8;
						break;
				}
			}
		}
		
		// A value above 8 means luxury plus at least one other type, so the last divider is shown
		// and the luxury bit is removed. Example: business + cosy + luxury = 1 + 4 + 8 = 13, which
		// shows view3 and leaves 5.
		if (value > 8) {
			_view3.setVisibility(View.VISIBLE);
			value -= 8;
		}
		// The remaining sum picks the dividers among the first three boxes: 3 (business + economy)
		// and 5 (business + cosy) show view1, 6 (economy + cosy) shows view2, and 7 (all three)
		// shows both. A single type or 0 shows no divider.
		switch (value) {
			case 3:
				_view1.setVisibility(View.VISIBLE);
				break;
			case 5:
				_view1.setVisibility(View.VISIBLE);
				break;
			case 6:
				_view2.setVisibility(View.VISIBLE);
				break;
			case 7:
				_view1.setVisibility(View.VISIBLE);
				_view2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		
		// Also closes the loading dialog that initData opened, so a successful list reply ends
		// with the dialog hidden.
		_rootActivity.hideDlg();
	}

	/**
	 * 显示我的位置在地图上
	 * @param location	当前地图定位信息
	 */
    public void showMyLocation(BDLocation location) {
        MapStatus ms;
        // Null location or map, or _active being false, leaves the map as it is.
        if ( (location != null) && (_mapView != null) && (_active == true) ) {
        	// clear removes the overlays drawn so far before the location layer is set again.
        	mBaiduMap.clear();
        	// The location data is built only once, from the first location passed in; later calls
        	// move the camera to the new location but reuse the first marker data.
        	if ( _mylocData == null ) {
	            _mylocData = new MyLocationData.Builder()
	                	.accuracy( location.getRadius() )
	                	.direction(100)
	                	.latitude( location.getLatitude() )
	                	.longitude( location.getLongitude() )
	                	.build();
        	}
        	mBaiduMap.setMyLocationData(_mylocData);
            mCurrentMode = LocationMode.NORMAL;
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
            LatLng point = new LatLng( location.getLatitude(), location.getLongitude() );
            // Same camera settings as initData (tilt -20, zoom s_zoom, one second animation), so
            // both moves look the same.
            ms = new MapStatus.Builder().overlook(-20).target(point).zoom(s_zoom).build();
            mBaiduMap.animateMapStatus( MapStatusUpdateFactory.newMapStatus(ms), 1000 );
        }
    }

    /**
     * 获取带有'月、日、时、分'组合的时间字符串
     * @param cal	日期时间
     * @return 返回'*月*日  *:*'格式的时间字符串
     */
    private String getTimeStr(Calendar cal) {
    	// Calendar.MONTH counts from 0, hence the +1. Example: 5 March 09:07 gives "03月05日
    	// 09:07".
    	return String.format(Locale.getDefault(), "%02d月%02d日  %02d:%02d", 
    						 cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 
    						 cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) );
    }
    
    /**
     * 获取基础明细资料
     * @return	true=成功
     */
    private boolean getCommonData() {
    	// Fills the fields that all four create methods share, and returns false with a hint when
    	// no car type is checked.
    	_rootActivity._useCarInfo.PhoneNo = _app._user.getPhone();
		// The check boxes' values are OR-ed together, so the result has one bit for each checked
		// type; a result of 0 means nothing is checked.
		_rootActivity._useCarInfo.CarType = _cbIncome.getValue() | _cbCosy.getValue() | _cbBusiness.getValue() | _cbLuxruy.getValue();
		if (_rootActivity._useCarInfo.CarType <= 0) {
			CommonFun.showHintMsg(_rootActivity, "请选择车型");
			return false;
		}
		// The area is always taken from the device location's city, even for the airport types.
		_rootActivity._useCarInfo.AreaName = _app._myLocation.getCity();
    	return true;
    }

    //随叫随到
    private void initAnyCall() {
    	// Rounds down to the quarter hour and adds 15 minutes. Example: 10:37 becomes 10:30 and
    	// then 10:45. Seconds and milliseconds stay as they were.
    	_cal = Calendar.getInstance();
		int minute = _cal.get(Calendar.MINUTE);
		_cal.set(Calendar.MINUTE, minute / 15 * 15);
		_cal.add(Calendar.MINUTE, 15);
		
		_layoutInput.setVisibility(View.VISIBLE);
		_btnAddr.setVisibility(View.GONE);
		_btnTime.setVisibility(View.GONE);
		// _limitKey is set on the activity for the address pickers to use; for this type it is the
		// current city.
		_rootActivity._limitKey = _app._myLocation.getCity();
		_imageGwhere.setBackgroundResource(R.drawable.icon_usecar_local_2);
		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.BookAddr) ) {
			_textGtop.setText("我的位置");			
			_textGtop.setTextColor( Color.argb(0xff, 0x86, 0x86, 0x86));
		} else {
			_textGtop.setText(_rootActivity._useCarInfo.BookAddr);
			_textGtop.setTextColor( Color.BLACK );
		}
		_textGtop.setOnClickListener(_startAddrListener);
		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.EndAddr) ) {
			_textGbottom.setText("终点");			
			_textGbottom.setTextColor( Color.argb(0xff, 0x86, 0x86, 0x86));
		} else {
			_textGbottom.setText(_rootActivity._useCarInfo.EndAddr);
			_textGbottom.setTextColor( Color.BLACK );
		}
		_textGbottom.setOnClickListener(_endAddrListener);
    }
    /**
     * Sends no time check for this type; BookTime comes straight from the _cal set in initAnyCall.
     */
    private boolean createAnyCall() {
    	if ( !getCommonData() ) {
    		return false;
    	}

    	if ( _textGtop.getText().equals("我的位置") ) {
    		_rootActivity._useCarInfo.BookAddr = _app._myLocation.getAddrStr();
    	} else {
    		_rootActivity._useCarInfo.BookAddr = _textGtop.getText().toString().trim();
    	}
    	if ( _textGbottom.getText().equals("终点") ) {
    		// An unchanged "终点" placeholder means no destination, which is sent as an empty string
    		// rather than the placeholder text.
    		_rootActivity._useCarInfo.EndAddr = "";
    	} else {
    		_rootActivity._useCarInfo.EndAddr = _textGbottom.getText().toString().trim();
    	}
    	_rootActivity._useCarInfo.BookTime = StringUtils.getDateTimeStr(_cal);
    	return true;
    }

    //当日用车
    private void initDayCar() {
    	_layoutInput.setVisibility(View.GONE);
    	_btnTime.setVisibility(View.VISIBLE);
		if(StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.BookTime)){
	    	_cal = Calendar.getInstance();
			int minute=_cal.get(Calendar.MINUTE);
			// Same rounding as initAnyCall but adds 60, so the default is 45 to 60 minutes ahead.
			// That passes the 40-minute check in createDayCar when the page is fresh.
			_cal.set(Calendar.MINUTE,minute/15*15);
			_cal.add(Calendar.MINUTE,60);
		}else{
			// A BookTime kept on the shared booking info is shown again instead of a new default.
			_cal =stringToCalendar(_rootActivity._useCarInfo.BookTime,"yy-MM-dd HH:mm");
		}
		_btnTime.setText( getTimeStr(_cal), Color.rgb(66, 165, 239) );
		_btnTime.setLeftImage(R.drawable.time_2);
		_btnTime.setRightImage(R.drawable.usecar_btn_left);
		_btnTime.setBackgroundResource(R.drawable.selector_white_s1gray);
		_btnTime.defaultSettings();
        _btnTime.setOnClickListener(_openTimeDlgClick);
        _rootActivity._limitKey = _app._myLocation.getCity();

        _btnAddr.setVisibility(View.VISIBLE);
        if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.BookAddr) ) {
        	_btnAddr.setText("我的位置", Color.argb(0xff, 0x86, 0x86, 0x86));
        } else {
        	_btnAddr.setText(_rootActivity._useCarInfo.BookAddr, Color.BLACK);
        }
        _btnAddr.setLeftImage(R.drawable.icon_usecar_local_2);
        _btnAddr.setRightImage(R.drawable.usecar_btn_left);
        _btnAddr.setBackgroundResource(R.drawable.selector_white_s1gray);
        _btnAddr.defaultSettings();
        _btnAddr.setOnClickListener(_startAddrListener);
    }
    private boolean createDayCar() {
    	if ( !getCommonData() ) {
    		return false;
    	}
    	
    	if ( _btnAddr.getText().equals("我的位置") ) {
    		_rootActivity._useCarInfo.BookAddr = _app._myLocation.getAddrStr();
    	} else {
    		_rootActivity._useCarInfo.BookAddr = _btnAddr.getText().toString().trim();
    	}
    	// The booking must be more than 40 minutes from now. Example: at 10:00 the limit is 10:40;
    	// a _cal of 10:40 is rejected because the test uses <=, while 10:45 is accepted.
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.MINUTE, 40);
    	if ( _cal.getTimeInMillis() <= cal.getTimeInMillis() ) {
			CommonFun.showHintMsg(_rootActivity, "你选择的预约时间也过期.");
			return false;
    	} else {
    		// BookAddr was already written above, so a rejected time still leaves the new address
    		// on _useCarInfo.
    		_rootActivity._useCarInfo.BookTime = StringUtils.getDateTimeStr(_cal);
    		return true;
    	}
    }
    
    //机场接
    private void initFromAir() {
    	// With no arrival time stored yet, the default is the same rounded time one hour ahead
    	// that initDayCar uses.
    	if (StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.AirPlan.ArrTime)) {
	    	_cal = Calendar.getInstance();
			int minute=_cal.get(Calendar.MINUTE);
			_cal.set(Calendar.MINUTE,minute/15*15);
			_cal.add(Calendar.MINUTE,60);
    	} else {
    		_cal = Calendar.getInstance();
    		Calendar cal = stringToCalendar(_rootActivity._useCarInfo.AirPlan.ArrTime, "yy-MM-dd HH:mm");
    		CommonFun.showDebugMsg("time1",StringUtils.getDateTimeStr(_cal)+"--"+StringUtils.getDateTimeStr(cal));
    		// The stored arrival time is used only if it is still in the future. Otherwise the
    		// unrounded current time stays, and createFromAir rejects it until the user picks a
    		// later time.
    		if (_cal.getTimeInMillis() < cal.getTimeInMillis()) {
    			_cal = cal;
    		}
    		CommonFun.showDebugMsg("time2",StringUtils.getDateTimeStr(_cal));
    	}
    	
    	_layoutInput.setVisibility(View.VISIBLE);
    	_textGtop.setText( getTimeStr(_cal) );
    	_textGtop.setTextColor( Color.rgb(66, 165, 239) );
    	_textGtop.setTextSize(18);
    	_textGtop.setOnClickListener(_openTimeDlgClick);
    	_imageGwhere.setBackgroundResource(R.drawable.flight);
    	// Without a chosen flight, _limitKey is emptied; with a flight, it is set to the flight's
    	// end place so the address pickers use that area.
    	if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.AirPlan.name) ) {
    		_textGbottom.setText("查询航班信息");
    		_textGbottom.setTextColor( Color.argb(0xff, 0x86, 0x86, 0x86) );
    		_rootActivity._limitKey = "";
    	} else {
    		_textGbottom.setText(_rootActivity._useCarInfo.AirPlan.name + "\n" + _rootActivity._useCarInfo.AirPlan.end + _rootActivity._useCarInfo.AirPlan.ArrAirport);
    		_textGbottom.setTextColor( Color.argb(0xff, 0x86, 0x86, 0x86) );
    		_rootActivity._limitKey = _rootActivity._useCarInfo.AirPlan.end;
    	}
		// Tapping the flight text opens flight selection, which fills AirPlan; createFromAir reads
		// the booking address from it.
		_textGbottom.setOnClickListener(_jumpAirNoClick);
		
		_btnAddr.setVisibility(View.VISIBLE);
		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.EndAddr) ) {
			_btnAddr.setText("有了下车地点，就能预估费用", Color.argb(0xff, 0x86, 0x86, 0x86));
		} else {
			_btnAddr.setText(_rootActivity._useCarInfo.EndAddr, Color.BLACK);
		}
		_btnAddr.setLeftImage(R.drawable.icon_usecar_local_2);
		_btnAddr.setBackgroundResource(R.drawable.selector_white_s1gray);
		_btnAddr.defaultSettings();
		_btnAddr.setRightImage(R.drawable.usecar_btn_left);
		// For airport pickup this button holds the drop-off point, so it opens the end-address
		// picker, not the start one.
		_btnAddr.setOnClickListener(_endAddrListener);

		_btnTime.setVisibility(View.GONE);
	}
    private boolean createFromAir() {
    	if ( !getCommonData() ) {
    		return false;
    	}

		// The pickup address is the flight's arrival place; a missing flight is rejected before
		// the time check.
		_rootActivity._useCarInfo.BookAddr = _rootActivity._useCarInfo.AirPlan.end +_rootActivity._useCarInfo.AirPlan.ArrAirport;
		if (StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.BookAddr)) {
			CommonFun.showHintMsg(_rootActivity, "请选择航班信息!");
			return false;
		}
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.MINUTE, 40);
    	if ( _cal.getTimeInMillis() <= cal.getTimeInMillis() ) {
			CommonFun.showHintMsg(_rootActivity,"你选择的预约时间也过期.");
			return false;
    	} else {
    		_rootActivity._useCarInfo.BookTime = StringUtils.getDateTimeStr(_cal);
			// The placeholder text means no drop-off was entered; it is sent as an empty EndAddr,
			// which this type allows.
			if ( _btnAddr.getText().equals("有了下车地点，就能预估费用") ) {
    			_rootActivity._useCarInfo.EndAddr = "";
			} else {
        		_rootActivity._useCarInfo.EndAddr = _btnAddr.getText().toString().trim();
			}
    		return true;
    	}
    }
    
    //机场送
    private void initToAir() {
    	// A stored departure time is shown again; otherwise the default is the rounded time one
    	// hour ahead.
    	if (StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.AirPlan.DepTime)) {
    		_cal = Calendar.getInstance();
			int minute=_cal.get(Calendar.MINUTE);
			_cal.set(Calendar.MINUTE,minute/15*15);
			_cal.add(Calendar.MINUTE,60);
		}else{
			_cal =stringToCalendar(_rootActivity._useCarInfo.AirPlan.DepTime,"yy-MM-dd HH:mm");
		}
		_layoutInput.setVisibility(View.VISIBLE);
		_textGtop.setText( getTimeStr(_cal) );
		_textGtop.setTextColor( Color.rgb(66, 165, 239) );
		_textGtop.setTextSize(18);
		_textGtop.setOnClickListener(_openTimeDlgClick);

		_imageGwhere.setBackgroundResource(R.drawable.time_2);
		_rootActivity._limitKey = _app._myLocation.getCity();

		// When the user's local service lists any airports, the first one replaces whatever
		// EndAddr held, so this type always starts with that airport selected.
		if (_app._user.getLocalService()._airportList.size() > 0) {
			_rootActivity._useCarInfo.EndAddr = _app._user.getLocalService()._airportList.get(0);
		}
		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.EndAddr) ) {
			_textGbottom.setText("点击选择机场");
			_textGbottom.setTextColor( Color.argb(0xff, 0x86, 0x86, 0x86) );
		} else {
			_textGbottom.setText(_rootActivity._useCarInfo.EndAddr); 
    		_textGbottom.setTextColor( Color.BLACK );
		}
		_textGbottom.setOnClickListener(_endAddrListener);
		
		_btnAddr.setVisibility(View.VISIBLE);
		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.BookAddr) ) {
			_btnAddr.setText("我的位置", Color.argb(0xff, 0x86, 0x86, 0x86));
		} else {
			_btnAddr.setText(_rootActivity._useCarInfo.BookAddr, Color.BLACK );
		}
		_btnAddr.setLeftImage(R.drawable.icon_usecar_local_2);
		_btnAddr.setBackgroundResource(R.drawable.selector_white_s1gray);
		_btnAddr.defaultSettings();
		_btnAddr.setRightImage(R.drawable.usecar_btn_left);
        _btnAddr.setOnClickListener(_startAddrListener);
        
        _btnTime.setVisibility(View.GONE);
    }
    private boolean createToAir() {
    	if ( !getCommonData() ) {
    		return false;
    	}
    	
    	// The "我的位置" placeholder means the pickup is the device's current address.
    	if ( _btnAddr.getText().equals("我的位置") ) {
    		_rootActivity._useCarInfo.BookAddr = _app._myLocation.getAddrStr();
    	} else {
    		_rootActivity._useCarInfo.BookAddr = _btnAddr.getText().toString().trim();
    	}
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.MINUTE, 40);
    	if ( _cal.getTimeInMillis() <= cal.getTimeInMillis() ) {
			CommonFun.showHintMsg(_rootActivity, "你选择的预约时间也过期.");
    		return false;
    	} else {
    		// The time check runs before the airport check, so BookTime is written even when the
    		// missing airport then stops the order.
    		_rootActivity._useCarInfo.BookTime = StringUtils.getDateTimeStr(_cal);
    		if ( StringUtils.isNullOrEmpty(_rootActivity._useCarInfo.EndAddr) ) {
    			CommonFun.showHintMsg(_rootActivity, "请点击选择机场!");
    			return false;
    		} else {
        		return true;
    		}
    	}
    }
    
    /**
     * 初始化日期时间对话框
     */
	private void initDateTimeDlg() {
		// A new dialog is built only when none exists or the last one is not showing, so repeated
		// taps do not stack dialogs. It opens at the current _cal, and _timeRetClick reads the
		// result back.
		if (null == _dateDlg || _dateDlg.isVisible() == false) {
			_dateDlg = new DateTimeDlgFragment();
			_dateDlg.setOkLinstener(_timeRetClick);
			_dateDlg.setTitle("设置时间");
			_dateDlg.setCalendar(_cal);
			_dateDlg.show( _rootActivity.getBaseFragmentManager(), "datetimeDlg" );
		}
	}
    
	/**
	 * Parses str with the given pattern in the default locale and returns null, after a debug log,
	 * when parsing throws. Callers assign the result straight to _cal.
	 */
	private Calendar stringToCalendar(String str, String mask) {
		Calendar ret;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(mask, Locale.getDefault());
			Date date= sdf.parse(str);
			ret = Calendar.getInstance();
			// clear resets every field before setTime, so the returned Calendar holds only the
			// parsed instant.
			ret.clear();
			ret.setTime(date);
		} catch (Exception e ) {
			CommonFun.showDebugMsg(null, e.getMessage());
			ret = null;
		}
		return ret;
	}
}
