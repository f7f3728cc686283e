/*
 * Wraps the Baidu location client and the Baidu search objects behind one lazily created manager.
 * The constructor builds the location client and every search object once, and attaches a single
 * location listener and a single search listener to them. Each public request first stores the
 * caller's notify in the matching listener slot, then starts the SDK request and returns its
 * boolean at once. The result later reaches that notify through the listener. Location updates
 * keep arriving until stopGetLocation is called.
 */
package com.misara.android.caraidex.baidu;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstDef;
import com.misara.android.caraidex.baidu.CarAidLocationListener.CarAidLocationNotify;
import com.misara.android.caraidex.baidu.CarAidSearchListener.CarAidGeoSearchNotify;
import com.misara.android.caraidex.baidu.CarAidSearchListener.CarAidPoiSearchNotify;
import com.misara.android.caraidex.baidu.CarAidSearchListener.CarAidRouSearchNotify;
import com.misara.android.caraidex.baidu.CarAidSearchListener.CarAidSugSearchNotify;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.SysServiceUtils;

public class CarAidBaiduMgr {
	private CarAidLocationListener _locationListener;
	private LocationClient _locationClient = null;
	private CarAidApplication _app;
	private CarAidSearchListener _searchListener;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    private GeoCoder mGeoSearch = null;
    private BusLineSearch mBusLineSearch = null;
    private RoutePlanSearch mRouSearch = null;
	private boolean _gpsEnable = false;
	private boolean _baiduError = false;
	/**
	 * Shared instance created on the first getInstance call; later calls return it and ignore
	 * their app argument.
	 */
	private static CarAidBaiduMgr _mgr;
	public static final String  getBaiduKey()
	{
		if(ConstDef.s_testBaiduKey)
			return "YOUR_TEST_BAIDU_KEY";
		return "YOUR_BAIDU_KEY";
	}

	public static CarAidBaiduMgr getInstance(CarAidApplication app)
	{
		if(_mgr == null)
			_mgr = new CarAidBaiduMgr(app);
		return _mgr;
	}
	
	
	public CarAidBaiduMgr(CarAidApplication app)
	{
		_app = app;
		// GPS state is sampled here for the first options and sampled again on every
		// getNowLocation call.
		_gpsEnable = SysServiceUtils.isGpsOpen(_app);
		_locationClient = new LocationClient(_app);
		_locationListener = new CarAidLocationListener();
		_locationClient.registerLocationListener(_locationListener);

		
		// One listener instance serves all five search objects below, so the notify slots it holds
		// are shared across them.
		_searchListener = new CarAidSearchListener();

        // POI search
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(_searchListener);

        // 建议search
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(_searchListener);
        // Geo search
        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(_searchListener);
        // bus line search
        mBusLineSearch = BusLineSearch.newInstance();
        mBusLineSearch.setOnGetBusLineSearchResultListener(_searchListener);
        // 路径规划search
        mRouSearch = RoutePlanSearch.newInstance();
        mRouSearch.setOnGetRoutePlanResultListener(_searchListener);
        
        
	}
	
	public void getNowLocation(Context ctx,CarAidLocationNotify notify)
	{
		// Refreshed on each call so getLocationClientOption sees the current GPS state; with GPS
		// off only a debug message is shown and the request still goes ahead.
		_gpsEnable = SysServiceUtils.isGpsOpen(_app);
		if(!_gpsEnable)
		{
			CommonFun.showDebugMsg(null, "GPS未开启");
		}
		// Replaces the previous notify, so only the latest caller receives fixes.
		_locationListener.setNotify(notify);
		LocationClientOption option= getLocationClientOption();
		_locationClient.setLocOption(option);
		// With the 10000 ms scan span the client keeps delivering fixes about every 10 s until
		// stopGetLocation.
		_locationClient.start();
	}
	public LocationClientOption getLocationClientOption()
	{
		LocationClientOption option= new LocationClientOption();
		option.setOpenGps(_gpsEnable); 
		// bd09ll asks for Baidu's own latitude/longitude coordinates.
		option.setCoorType("bd09ll");
		option.setIsNeedLocationPoiList(false);
		option.setAddrType("all"); 
		option.setScanSpan(10000);
		// Priority order is GPS first when GPS is on, else network first when connected, else the
		// SDK default is left unchanged.
		if(_gpsEnable)
			option.setPriority(LocationClientOption.GpsFirst);
		else if(SysServiceUtils.isConnect(_app)) {
			option.setPriority(LocationClientOption.NetWorkFirst);
		}
		option.disableCache(false); 
		return option;
	}
	public void stopGetLocation()
	{
		_locationClient.stop();
	}
	/**
	 * Returns whether the SDK accepted the request; suggestions arrive later in
	 * sugNotify.onGetSuggestionResult.
	 */
	public boolean suggestName(CarAidSugSearchNotify notify,String name,String city)
	{
		_searchListener.setSugNotify(notify);
        CommonFun.showDebugMsg(null, "city:"+city+" key:"+name);
        return mSuggestionSearch
                .requestSuggestion((new SuggestionSearchOption())
                        .keyword(name).city(city));
	}
	/**
	 * The geocode result goes to notify.onNameToGeoPoint, and also to any route notify still set.
	 */
	public boolean nameToGeoPoint(CarAidGeoSearchNotify notify,String name,String city)
	{
		_searchListener.setGeoNotify(notify);
		return mGeoSearch.geocode(new GeoCodeOption().address(name).city(city));
	}
	/**
	 * Sets the same geo slot as nameToGeoPoint, so the two requests cannot have different notify
	 * targets at once.
	 */
	public boolean geoPointToName(CarAidGeoSearchNotify notify,LatLng pt)
	{
		_searchListener.setGeoNotify(notify);
		return mGeoSearch.reverseGeoCode(new ReverseGeoCodeOption()
		.location(pt));
	}
	/**
	 * Plans a driving route between two points with the fee-first policy; the plan reaches
	 * notify.onGetDrivingRouteResult unless the result is null.
	 */
	public boolean guideLine(CarAidRouSearchNotify notify,LatLng startp,LatLng endp)
	{
		_searchListener.setRouNotify(notify);
		PlanNode stNode =PlanNode.withLocation(startp);
		PlanNode enNode =PlanNode.withLocation(endp);
		return mRouSearch.drivingSearch((new DrivingRoutePlanOption())
				.from(stNode).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST)
				.to(enNode));
	}
	/**
	 * Same geocode as the other overload but stored in the route slot, so a route flow can turn an
	 * address into a point before calling guideLine.
	 */
	public boolean nameToGeoPoint(CarAidRouSearchNotify notify,String addr,String city)
	{
		_searchListener.setRouNotify(notify);
		return mGeoSearch.geocode(new GeoCodeOption().address(addr).city(city));
	}
	
	/**
	 * Both POI methods share one poi slot; each call replaces the previous notify.
	 */
	public boolean poiSearchInCity(CarAidPoiSearchNotify notify,String city, String keyword)
	{
		_searchListener.setPoiNotify(notify);
        return  mPoiSearch.searchInCity((new PoiCitySearchOption())
                .city(city).keyword(keyword));
	}
	/**
	 * radius is passed to the SDK unchanged, in meters around loc.
	 */
	public boolean poiSearchNearBy(CarAidPoiSearchNotify notify, String keyword,LatLng loc,int radius)
	{
		_searchListener.setPoiNotify(notify);
		return mPoiSearch.searchNearby((new PoiNearbySearchOption())
				.keyword(keyword).location(loc).radius(radius));
	}
	
	
}
