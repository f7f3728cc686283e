/*
 * Shows the user's position and the host activity's drivers on a Baidu map inside the driver list
 * screen. onActivityCreated binds the host ActivityDriverList and the application, then initView
 * sets up the title bar and centres the map on the stored fix or a fixed fallback point. It then
 * draws one clickable view per driver and subscribes _mapNotify for new fixes. Each later fix
 * comes back through _mapNotify into showMyLocation, which redraws the user marker. The _active
 * flag, set in onResume and cleared in onPause, stops both drawing methods while the fragment is
 * paused.
 */
package com.misara.android.caraidex.activity.drive;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.misara.android.caraidex.activity.dlg.CallServiceDlg;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.DriverInfo;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentDriverMap extends BaseFragment {
	private ActivityDriverList _rootActivity;
	private CarAidApplication _app;
	private CustomTitle _customTitle;
	LocationClient mLocClient;
	/**
	 * Cleared by the first fix that showMyLocation draws, so the extra camera animation runs once
	 * per fragment instance.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MapView _mapView;
	private BaiduMap mBaiduMap = null;
	private final int userDrawableResId = R.drawable.location_poi;
	/**
	 * Marker icon shared by the fallback point and every real fix.
	 */
	BitmapDescriptor userMark = BitmapDescriptorFactory
			.fromResource(userDrawableResId);
	/**
	 * Starts true so initView, which runs before the first onResume, is allowed to draw.
	 */
	private boolean _active = true;
	private CallServiceDlg _callDlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater
				.inflate(R.layout.fragment_baidumap, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to ActivityDriverList; initView looks up the title and map
		// views through the activity, so they must be in its view hierarchy by now.
		_rootActivity = (ActivityDriverList) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		initView();
	}

	@Override
	public void onResume() {
		_active = true;
		if (_mapView != null) {
			_mapView.onResume();
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cleared before the map is paused so a fix arriving meanwhile is ignored by
		// showMyLocation.
		_active = false;
		if (_mapView != null) {
			_mapView.onPause();
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
		// Calls getMyLocation again with a null notifier in place of the _mapNotify that initView
		// passed.
		_app.getMyLocation(null, false);
	}

	@Override
	public void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Relies on initView having run, since mBaiduMap and _mapView are used without null
		// checks; the location layer is turned off before the view is destroyed.
		_mapView.onDestroy();
		// With the view nulled, showMyLocation skips any fix that still arrives.
		_mapView = null;
		super.onDestroy();
	}

	private void initView() {
		_customTitle = (CustomTitle) _rootActivity
				.findViewById(R.id.common_customtitle);// 标题文字及标题背景
		_customTitle.setTitle("地图");
		_customTitle.setLeftButton("司机列表", R.drawable.icon_back);
		_customTitle.setRightButton(R.drawable.icon_phone);
		_customTitle.getRightButton().setOnClickListener(_titleRightListener);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		// 地图初始化
		_mapView = (MapView) _rootActivity.findViewById(R.id.baidumap_mapview);
		mBaiduMap = _mapView.getMap();
		_mapView.showZoomControls(true);// 显示缩放控件
		// 定位初始化
		if (_app._myLocation != null) {
			showMyLocation(_app._myLocation);
		} else {
			// Without a stored fix the map starts at a fixed point with the same marker, tilt and
			// zoom that showMyLocation uses, and the first real fix clears it.
			LatLng point = new LatLng(26.587995, 106.711903);
			mBaiduMap.clear();
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions options = new MarkerOptions().position(point)
					.icon(userMark).zIndex(9).draggable(true);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(options);
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 设置中心点
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(point).overlook(-20f).zoom(15f);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
		}
		// Drivers are drawn once the map centre is set; the location subscription comes last.
		showDriverInMap();
		// 获取定位信息
		_app.getMyLocation(_mapNotify, false);
	}

	public void showMyLocation(BDLocation location) {
		// A null fix, a destroyed map view or a paused fragment makes the call do nothing.
		if (location != null && _mapView != null && _active) {
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions options = new MarkerOptions().position(point)
					.icon(userMark).zIndex(9).draggable(true);
			// The earlier fix's marker, or the fallback one, is removed first.
			mBaiduMap.clear();
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(options);
			// 设置定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置中心点
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(point).overlook(-20f).zoom(15f);
			// setMapStatus jumps straight to the fix at the fixed tilt and zoom on every call.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
			mBaiduMap.setMyLocationData(locData);
			// On the first fix only, an animated move to the same point follows the instant jump.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The slide-from-left animation pair marks this as a move back to the list.
			_rootActivity.jumpToDriverList(R.anim.move_in_left,
					R.anim.move_out_right);
		}
	};

	private View.OnClickListener _titleRightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is built once and reused; a tap while it is showing does nothing.
			if (_callDlg == null) {
				_callDlg = new CallServiceDlg(_rootActivity);
			}
			if (!_callDlg.isShow()) {
				_callDlg.show();
			}
		}
	};

	// 当前显示的视图
	private List<View> _driverView = new ArrayList<View>();

	// 显示司机在地图上
	@SuppressLint("InflateParams")
	private void showDriverInMap() {
		// Nothing is drawn when the host has no driver list yet or the fragment is paused, and the
		// views from the previous call then stay on the map.
		if (_rootActivity._driverList == null || !_active) {
			return;
		}
		// Removes the views added by the last call so repeated calls do not stack duplicates.
		clearViewInMap();
		List<DriverInfo> driverList = _rootActivity._driverList;
		for (int i = 0; i < driverList.size(); i++) {
			DriverInfo info = driverList.get(i);
			// Latitude and Longitude are strings, so each must parse as a double.
			LatLng point = new LatLng(Double.parseDouble(info.Latitude),
					Double.parseDouble(info.Longitude));
			MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
			// 指定按照地图坐标来定位
			builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// The driver view takes the width of its own content.
			builder.width(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 放置在地理位置的底部中间位置
			builder.align(1, 16);
			// 设置地理坐标位置
			builder.position(point);
			MapViewLayoutParams params = builder.build();
			// 自定义布局
			View view = LayoutInflater.from(_rootActivity).inflate(
					R.layout.baidumap_poi, null);
			TextView tv_name = (TextView) view.findViewById(R.id.poi_text_name);
			LinearLayout layout_stars = (LinearLayout) view
					.findViewById(R.id.poi_layout_driverstars);
			tv_name.setText(info.TrueName);
			view.setBackgroundResource(R.drawable.driver_poi_bg1);
			layout_stars.removeAllViews();
			// A score of 0 is shown as five stars, and the 5 is written back into the DriverInfo
			// held in the host's list. E.g. Score 3 adds three star images at child indexes 0, 1
			// and 2.
			if (info.Score == 0) {
				info.Score = 5;
			}
			for (int k = 0; k < info.Score; k++) {
				ImageView iv = new ImageView(view.getContext());
				iv.setImageResource(R.drawable.order_star_icon);
				iv.setPadding(2, 0, 2, 0);
				layout_stars.addView(iv, k, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// 设置tag
			view.setTag(info.DriverID);
			// The handler reads the driver ID back from the tag, so DriverID must be a String;
			// opening details also needs _app.enableStartServer() to return true.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String tag = (String) arg0.getTag();
					if (tag != null && _app.enableStartServer()) {
						_rootActivity.jumpToDriverDetail(tag,
								R.anim.move_in_right, R.anim.move_out_left);
					}
				}
			});
			// Each view is also recorded in _driverView so clearViewInMap can take it off the map
			// later.
			_mapView.addView(view, params);
			_driverView.add(view);
		}

	}

	private void clearViewInMap() {
		for (int i = 0; i < _driverView.size(); i++) {
			View v = _driverView.get(i);
			_mapView.removeView(v);
		}
		// Emptying the list keeps it matching what is on the map.
		_driverView.clear();
	}

	// 用于GPS变化时更新界面
	private CarAidApplication.AppMapNotify _mapNotify = new CarAidApplication.AppMapNotify() {

		@Override
		public void onUpdateMyLocation() {
			// Reads the latest fix from the application on each call rather than receiving it as
			// an argument.
			showMyLocation(_app._myLocation);
		}
	};
}
