/*
 * Keeps one notify slot per search kind, filled by CarAidBaiduMgr just before it sends a request,
 * and reads the slot when the SDK calls back on this listener. Because every search object shares
 * this instance, a second request of the same kind replaces the first caller's notify before the
 * first result arrives. Slots are never cleared here, so a notify keeps receiving results until a
 * setter overwrites it. Geocode results fan out to both the geo and the route slot.
 */
package com.misara.android.caraidex.baidu;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;

/**
 * One listener for every Baidu search kind. Suggestion, geocode and driving route results are
 * forwarded to the notify their caller set (setSugNotify, setGeoNotify, setRouNotify).
 */
public class CarAidSearchListener implements
		OnGetBusLineSearchResultListener, OnGetDistricSearchResultListener,
		OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,
		OnGetRoutePlanResultListener, OnGetShareUrlResultListener,
		OnGetSuggestionResultListener {
	
	private CarAidSearchNotify _notify = null;
	private CarAidPoiSearchNotify poiNotify = null;
	private CarAidGeoSearchNotify geoNotify = null;
	private CarAidSugSearchNotify sugNotify = null;
	private CarAidBusSearchNotify busNotify = null;
	/**
	 * Route slot receives geocode results as well as driving plans, letting one caller resolve
	 * addresses and then plan the route.
	 */
	private CarAidRouSearchNotify RouNotify = null;
	
	@Override
	public void onGetBusLineResult(BusLineResult res) {
	}

	@Override
	public void onGetDistrictResult(DistrictResult res) {
		
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult res) {
		// res is forwarded without a null check, so both notify kinds must accept null; when both
		// slots are set both are called, geo first.
		if(geoNotify !=null)
			geoNotify.onNameToGeoPoint(res);
		if(RouNotify !=null)
			RouNotify.onNameToGeoPoint(res);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult res) {
		
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult res) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult res) {
		
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult res) {
		
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult res) {
		// Null results and an empty route slot are both dropped silently.
		if(res !=null && RouNotify !=null)
			RouNotify.onGetDrivingRouteResult(res);
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult res) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult res) {
		
	}

	@Override
	public void onGetLocationShareUrlResult(ShareUrlResult res) {
		
	}

	@Override
	public void onGetPoiDetailShareUrlResult(ShareUrlResult res) {
		
	}

	@Override
	public void onGetRouteShareUrlResult(ShareUrlResult res) {
		
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// Null results are dropped; a suggestion only reaches the latest notify set by
		// suggestName.
		if(res !=null && sugNotify !=null)
			sugNotify.onGetSuggestionResult(res);
	}

	public CarAidSearchNotify getNotify() {
		return _notify;
	}

	public void setNotify(CarAidSearchNotify mNotify) {
		this._notify = mNotify;
	}
	

	public CarAidPoiSearchNotify getPoiNotify() {
		return poiNotify;
	}

	public void setPoiNotify(CarAidPoiSearchNotify poiNotify) {
		this.poiNotify = poiNotify;
	}

	public CarAidGeoSearchNotify getGeoNotify() {
		return geoNotify;
	}

	/**
	 * Each setter overwrites its slot; passing null mutes that kind for later callbacks.
	 */
	public void setGeoNotify(CarAidGeoSearchNotify geoNotify) {
		this.geoNotify = geoNotify;
	}

	public CarAidSugSearchNotify getSugNotify() {
		return sugNotify;
	}

	public void setSugNotify(CarAidSugSearchNotify sugNotify) {
		this.sugNotify = sugNotify;
	}

	public CarAidBusSearchNotify getBusNotify() {
		return busNotify;
	}

	public void setBusNotify(CarAidBusSearchNotify busNotify) {
		this.busNotify = busNotify;
	}

	public CarAidRouSearchNotify getRouNotify() {
		return RouNotify;
	}

	public void setRouNotify(CarAidRouSearchNotify rouNotify) {
		RouNotify = rouNotify;
	}
	
	
	public interface CarAidSearchNotify{
		public void onNameToGeoPoint(GeoCodeResult res);
		public void onGuideLine(DrivingRouteResult res);
		public void onSuggestNameList(SuggestionResult res);
	}
	public interface CarAidPoiSearchNotify{
		public void onGetPoiResult(PoiResult res);
		public void onGetPoiDetailResult(PoiDetailResult res);
	}
	
	public interface CarAidBusSearchNotify{
		public void onGetBusLineResult(BusLineResult res);
	}
	
	public interface CarAidSugSearchNotify{
		public void onGetSuggestionResult(SuggestionResult res);
	}
	/**
	 * Implemented by geocoding callers; nameToGeoPoint requests land in onNameToGeoPoint.
	 */
	public interface CarAidGeoSearchNotify{
		public void onNameToGeoPoint(GeoCodeResult res);
		public void onGeoPointToName(ReverseGeoCodeResult res);
	}
	/**
	 * Implemented by route callers, which get geocode results here too when they use the route
	 * overload of nameToGeoPoint.
	 */
	public interface CarAidRouSearchNotify{
		public void onNameToGeoPoint(GeoCodeResult res);
		public void onGetDrivingRouteResult(DrivingRouteResult res);
	}
	

}
