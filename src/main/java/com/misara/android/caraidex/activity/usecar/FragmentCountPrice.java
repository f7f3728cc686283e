/*
 * Estimates the fare for the selected car class from the trip distance and duration. On every
 * resume, initData resets the four class checkboxes to economy and centres the map on the
 * application's cached location. For day-car service it prices at once with the stored meters and
 * seconds (zero on first show). For other service types it geocodes the start and then the end
 * address, plans a driving route, and passes the route's distance and duration to checkMoney.
 * _nameToGeoFlag is the state that orders the geocode callbacks. The MapView lifecycle is
 * forwarded from the fragment's resume, pause and destroy.
 */
package com.misara.android.caraidex.activity.usecar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.baidu.CarAidSearchListener;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.customtool.UseCarCheckBox;
import com.misara.android.caraidex.struct.AddressInfo;
import com.misara.android.caraidex.struct.UseCarPriceInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;

public class FragmentCountPrice extends BaseFragment
{
	private CustomTitle _customTitle;
	private UseCarCheckBox _cbIncome;
	private UseCarCheckBox _cbBusiness;
	private UseCarCheckBox _cbCosy;
	private UseCarCheckBox _cbLuxruy;
	private MapView _mapView;
	private TextView _textPrice;
	private TextView _textKmMoney;
	private TextView _textMinmoney;
	private TextView _textTimeMoney;
	private TextView _textHint;
	
	/**
	 * Checked in showMyLocation as one of its guards; it starts true.
	 */
	private boolean _active = true;
	private CarAidApplication _app;
	private ActivityUseCarDetail _rootActivity;
	
	/**
	 * Last trip distance in meters and duration in seconds. They are kept so that switching car
	 * class reprices the same trip without a new route search.
	 */
	private int _useMeter = 0;
	private int _useSecond = 0;
	/**
	 * Value of the selected checkbox; together with the service type it picks the price rule in
	 * checkMoney.
	 */
	private int _carType = 0;
	/**
	 * These refer to the host activity's own AddressInfo objects, so the geocoded _point values
	 * written here stay on the host. On a later resume, the start lookup is skipped once its point
	 * is set.
	 */
	private AddressInfo _startPt;
	private AddressInfo _endPt;
	
	/**
	 * 当前地址类型
	 * 1为开始地址,2为结束地址
	 */
	private int _nameToGeoFlag;
	
	/** 标识当前是根据地址名称转换为地点的标志 */
	private static final int s_startAddr = 1;
	private static final int s_endAddr = 2;
	private static final int s_zoom = 13;
	
	private BaiduMap mBaiduMap;
	//用来显示我的位置的图标对象
	BitmapDescriptor mCurrentMarker;
	//当前地图状态模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	//我的位置
	public MyLocationData _mylocData;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_usecar_countprice, null);
		
		initView(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		_rootActivity = (ActivityUseCarDetail)getActivity();
		// Android calls this before onResume, so _rootActivity and _app are set before initData
		// uses them.
		_app = (CarAidApplication)_rootActivity.getApplication();
	}

	@Override
	public void onResume()
	{
		// Runs on every resume, so returning to this screen resets the selection to economy and
		// starts the estimate again.
		initData();
		if(_mapView!=null)
		{
			_mapView.onResume();
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause()
	{
		if(_mapView!=null)
		{
			_mapView.onPause();
		}
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if(_mapView!=null)
		{
			_mapView.onDestroy();
		}
		super.onDestroy();
	}

	private void initView(View view)
	{
		_customTitle = (CustomTitle)view.findViewById(R.id.common_customtitle);
		_cbIncome = (UseCarCheckBox)view.findViewById(R.id.countprice_cb_income);
		_cbBusiness = (UseCarCheckBox)view.findViewById(R.id.countprice_cb_business);
		_cbCosy = (UseCarCheckBox)view.findViewById(R.id.countprice_cb_cosy);
		_cbLuxruy = (UseCarCheckBox)view.findViewById(R.id.countprice_cb_luxruy);
		_textPrice = (TextView)view.findViewById(R.id.countprice_text_price);
		_textKmMoney = (TextView)view.findViewById(R.id.countprice_text_kmmoney);
		_textMinmoney = (TextView)view.findViewById(R.id.countprice_text_minmoney);
		_textTimeMoney = (TextView)view.findViewById(R.id.countprice_text_timemoney);
		_textHint = (TextView)view.findViewById(R.id.countprice_text_hint);
		_mapView = (MapView)view.findViewById(R.id.baidumap_mapview);
	}
	
	private void initData()
	{
		_customTitle.setTitle("车费预估");
		_customTitle.setLeftButton("用车", R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.hideRightButton();
		
		_cbIncome.setContent("经济", R.drawable.image_usecar_income, UseCarPriceMgr.s_economy);
		_cbCosy.setContent("舒适", R.drawable.image_usecar_cosy, UseCarPriceMgr.s_cosy);
		_cbBusiness.setContent("商务", R.drawable.image_usecar_business, UseCarPriceMgr.s_business);
		_cbLuxruy.setContent("豪华", R.drawable.image_usecar_luxruy, UseCarPriceMgr.s_luxury);
		// Economy starts selected, and _carType is taken from it so the first price uses that
		// class.
		_cbIncome.setCheck(true);
		_cbCosy.setCheck(false);
		_cbBusiness.setCheck(false);
		_cbLuxruy.setCheck(false);
		_carType = _cbIncome.getValue();
		_cbIncome.setOnChangeNotify(_cbOnChange);
		_cbCosy.setOnChangeNotify(_cbOnChange);
		_cbBusiness.setOnChangeNotify(_cbOnChange);
		_cbLuxruy.setOnChangeNotify(_cbOnChange);
		
		//定位功能
        mBaiduMap = _mapView.getMap();
        //设置缩放控件是否显示，true显示，false不显示
		_mapView.showZoomControls(true);
		// Tilt -20, zoom 13, animated over 1000 ms to the application's cached location;
		// _app._myLocation must already be non-null here.
		MapStatus ms = new MapStatus.Builder().overlook(-20).target(new LatLng(_app._myLocation.getLatitude(),
				_app._myLocation.getLongitude())).zoom(s_zoom).build();
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms), 1000);
		
		_app.getMyLocation(_mapNotify, false);
		_startPt = _rootActivity._startAddr;
		_endPt = _rootActivity._endAddr;
		// Day-car service needs no route. The price comes from the stored meter and second counts,
		// which are both 0 on first show, so only MinMoney is charged.
		if(_rootActivity._useCarInfo.ServiceType == UseCarPriceMgr.s_dayCar)
		{
			if(_mylocData == null)
			{
				_mylocData = new MyLocationData.Builder()
					.accuracy(_app._myLocation.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(_app._myLocation.getLatitude())
					.longitude(_app._myLocation.getLongitude()).build();
			}
			showMyLocation(_app._myLocation);
			checkMoney(_useMeter, _useSecond);
		}
		else
		{
			_rootActivity.showDlg("估算中...");
			// The start lookup runs only while the start has no point. Otherwise the chain begins
			// with the end address, using _endPt._addr.
			if(_startPt._point == null)
			{
				//第一步先执行起始地址解析
				_nameToGeoFlag = s_startAddr;//开始地址
				// A false return (not sent) is handled as a failure: a hint is shown and the
				// progress dialog closed.
				if(!_app._baiduMgr.nameToGeoPoint(_searchListener, _startPt._addr, ""))
				{
					CommonFun.showHintMsg(_rootActivity, "车费预估失败,请稍候重试!");
					_rootActivity.hideDlg();
				}
			}
			else
			{
				//执行最低结尾地址解析
				_nameToGeoFlag = s_endAddr;//结束地址
				if(!_app._baiduMgr.nameToGeoPoint(_searchListener, _endPt._addr, ""))
				{
					CommonFun.showHintMsg(_rootActivity, "车费预估失败,请稍候重试!");
					_rootActivity.hideDlg();
				}
			}
		}
	}
	
	/**
	 * Makes the four checkboxes act as one radio group. All are cleared, then the touched one is
	 * checked, so exactly one stays selected; the trip is then repriced with the last distance and
	 * time.
	 */
	private UseCarCheckBox.UseCarCheckBoxChange _cbOnChange = new UseCarCheckBox.UseCarCheckBoxChange()
	{
		public void onCheckChange(UseCarCheckBox view)
		{
			_cbIncome.setCheck(false);
			_cbCosy.setCheck(false);
			_cbBusiness.setCheck(false);
			_cbLuxruy.setCheck(false);
			view.setCheck(true);
			
			_carType = view.getValue();
			checkMoney(_useMeter, _useSecond);
		}
	};
	
	/**
	 * Acts only once _mylocData exists and the map is present. It shows the stored _mylocData
	 * position in NORMAL mode and recentres there, so the coordinates drawn come from _mylocData
	 * rather than from the location argument.
	 */
	public void showMyLocation(BDLocation location) 
	{
	    if(_mylocData != null && _mapView != null && _active)
	    {
	    	if(_mylocData==null)
	    	{
	    		_mylocData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
	    	}
	    	mBaiduMap .setMyLocationData(_mylocData);
	        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	        mBaiduMap.setMyLocationConfigeration(
				new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
	        MapStatus ms = new MapStatus.Builder().overlook(-20).target(new LatLng(_mylocData.latitude,
					_mylocData.longitude)).zoom(s_zoom).build();
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms), 1000);
	    }
	}
	
	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			_rootActivity.backClick();
		}
	};
	
	/** 回调对象 */
	private CarAidApplication.AppMapNotify _mapNotify = new CarAidApplication.AppMapNotify()
	{
		// Called through getMyLocation's registration in initData; it builds _mylocData on first
		// use and then shows it.
		public void onUpdateMyLocation()
		{
			if(_mylocData == null)
			{
				_mylocData = new MyLocationData.Builder()
					.accuracy(_app._myLocation.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(_app._myLocation.getLatitude())
					.longitude(_app._myLocation.getLongitude()).build();
			}
			showMyLocation(_app._myLocation);
		}
	};
	
	/**
	 * 使用距离
	 * @param meter
	 */
	protected void checkMoney(int meter, int second)
	{
		_useMeter = meter;
		_useSecond = second;
		int km = 0;
		int minute = 0;
		double kmMoney = 0;
		double timeMoney = 0;
		UseCarPriceInfo info = _app._usecarPriceMgr.getUseCarReferInfo(_carType, _rootActivity._useCarInfo.ServiceType);
		// Without a price rule only a hint is shown, and the price texts keep their previous
		// values.
		if(info == null)
		{
			CommonFun.showHintMsg(_rootActivity, "当前车型无法计算价格!");
		}
		else
		{
			km = _useMeter / 1000;
			if(_useMeter % 1000 != 0)
			{
				km ++;
			}
			
			km -= info.LimitKm;
			
			if(km > 0)//超过最低公里数
			{
				int um = km / info.UnitKm;
				if(km % info.UnitKm != 0)
				{
					um ++;
				}
				kmMoney = um * info.UnitKmMoney;
			}
			
			minute = _useSecond / 60;
			minute -= info.LimitTime;
			if(minute > 0)//超过最低限制时间
			{
				int um = minute / info.UnitTime;
				if(minute % info.UnitTime != 0)
				{
					um ++;
				}
				
				timeMoney = um * info.UnitTimeMoney;
			}
			
			double totalMoney = info.MinMoney + kmMoney + timeMoney;
			// The breakdown lines carry a yuan sign, and the total is shown without one.
			_textMinmoney.setText("￥" + info.MinMoney);
			_textTimeMoney.setText("￥" + timeMoney);
			_textKmMoney.setText("￥" + kmMoney);
			_textPrice.setText(String.valueOf(totalMoney));
		}
	}
	
	/** 百度路线查询服务返回 */
	private CarAidSearchListener.CarAidRouSearchNotify _searchListener = new CarAidSearchListener.CarAidRouSearchNotify()
	{
		// The route's distance and duration go straight into checkMoney as meters and seconds; the
		// progress dialog opened in initData is closed afterwards.
		public void onGetDrivingRouteResult(DrivingRouteResult result)
		{
			checkMoney(result.getDistance(), result.getDuration());
			_rootActivity.hideDlg();
		}

		// Geocode callbacks are chained by _nameToGeoFlag. The start result triggers a lookup of
		// _useCarInfo.EndAddr, and the end result clears the flag. A callback arriving while the
		// flag is 0 only logs and closes the dialog.
		public void onNameToGeoPoint(GeoCodeResult result)
		{
			// A null result ends the estimate: a hint is shown and the dialog closed.
			if(result == null)
			{
				CommonFun.showHintMsg(_rootActivity, "车费预估失败,请稍候重试!");
				_rootActivity.hideDlg();
			}
			else
			{
				String addr = result.getAddress();
				if(_nameToGeoFlag == s_startAddr)//开始地址
				{
					// This writes into the host's start AddressInfo, then moves the flag to the
					// end step before starting that lookup.
					_startPt._point = result.getLocation();
					//执行最低结尾地址解析
					_nameToGeoFlag = s_endAddr;
					if(!_app._baiduMgr.nameToGeoPoint(_searchListener, _rootActivity._useCarInfo.EndAddr, ""))
					{
						CommonFun.showHintMsg(_rootActivity, "车费预估失败,请稍候重试!");
						_rootActivity.hideDlg();
						// Returning here stops the route planning below, because the end point is
						// still unknown.
						return;
					}
				}
				else if(_nameToGeoFlag == s_endAddr)
				{
					_endPt._point = result.getLocation();
					// Resetting to 0 marks the chain finished, so a further callback falls into
					// the logging branch.
					_nameToGeoFlag = 0;
				}
				else
				{
					CommonFun.showDebugMsg(null, "没有找到匹配的地址:"+addr);
					_rootActivity.hideDlg();
					return;
				}
				// Route planning starts only when both points are known. On the start-first path
				// that is after the end result; when the start was already set, it follows the
				// single end lookup.
				if(_startPt._point != null && _endPt._point != null)
				{
					//执行线路规划
					if(!_app._baiduMgr.guideLine(_searchListener, _startPt._point, _endPt._point))
					{
						CommonFun.showHintMsg(_rootActivity, "地图绘制路线失败,请稍候重试!");
						_rootActivity.hideDlg();
					}
				}
			}
		}
	};
}
