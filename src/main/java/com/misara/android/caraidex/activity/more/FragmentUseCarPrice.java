/*
 * Shows use-car prices grouped by service type. Once the host activity and application are known,
 * initData either draws from the price manager cached on the application or, when that holds no
 * data, requests area price rules. A successful GetAreaPriceRule reply is stored through
 * updateUseCarPrice and then drawn. Each service type becomes a header, dividers and one inflated
 * row per car type inside _layoutDesc.
 */
package com.misara.android.caraidex.activity.more;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.UseCarPriceInfo;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

public class FragmentUseCarPrice extends BaseFragment {
	private ActivityMore _rootActivity;
	private CarAidApplication _app;
	
	private CustomTitle _customTitle;
	/**
	 * Container that all price sections are appended to, in the order showPrice is called.
	 */
	private LinearLayout _layoutDesc;
	private Button _btnCall;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_more_usecarprice, container, false);
		
		initView(view);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		_rootActivity = (ActivityMore) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		
		initData();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}
	
	//=========================================================================
	//初始化
	private void initView(View view) {
		_customTitle = (CustomTitle)view.findViewById(R.id.common_customtitle);
		_layoutDesc = (LinearLayout)view.findViewById(R.id.usecarprice_layout_desc);
		_btnCall = (Button)view.findViewById(R.id.services_btn_call);
		
		//设置电话
		_btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.showCallDlg();
			}
		});
	}
	
	private void initData() {
		// A null location and an empty city both fall back to the generic title.
		if (_app._myLocation == null) {
			_customTitle.setTitle("价格表");
		}else if (StringUtils.isNullOrEmpty(_app._myLocation.getCity())) {
			_customTitle.setTitle("价格表");
		}else {
			_customTitle.setTitle(_app._myLocation.getCity());
		}
		
		// The back button is labelled with the price list page, to which backClick returns when
		// this page was opened from it.
		_customTitle.setLeftButton("价格表", R.drawable.icon_back);
		_customTitle.hideRightButton();
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		
		// Cached data skips the network, and the title then switches to the manager's city,
		// replacing the location-based one.
		if (_app._usecarPriceMgr != null && _app._usecarPriceMgr.haveData()) {
			//按服务类型依次显示
			showPrice(UseCarPriceMgr.s_anyCall);
			showPrice(UseCarPriceMgr.s_fromAir);
			showPrice(UseCarPriceMgr.s_toAir);
			showPrice(UseCarPriceMgr.s_dayCar);
			
			_customTitle.setTitle(_app._usecarPriceMgr.getCity());
			
		}else {
			// Sections are drawn later, in _network.onSuccess.
			_app.getAreaPriceRuleRQ("02", _network);
		}
	}

	/**
	 * Appends one section for a service type: a header, a divider, rows with thinner separators
	 * between them, and a closing divider. Example: with length 3 it adds header, divider, row 0,
	 * separator, row 1, separator, row 2, divider; with length 0, only the header and two
	 * dividers.
	 */
	private void showPrice(int type) {
		//Title
		TextView title = new TextView(_rootActivity);
		// FILL_PARENT width stretches the header across the container.
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setGravity(Gravity.LEFT);
		title.setTextSize(22);
		title.setTextColor(Color.argb(255, 152, 152, 152));
		title.setPadding(20, 20, 20, 20);
		title.setText(UseCarPriceMgr.getServiceType(type));
		
		//添加分割线
		View v = new View(_rootActivity);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		v.setBackgroundColor(Color.argb(255, 234, 234, 234));
		
		_layoutDesc.addView(title);
		_layoutDesc.addView(v);
		
		// The loop stops at the first null entry even if the length promises more.
		int length = _app._usecarPriceMgr.getServiceTypeLength(type);
		for (int i=0; i<length; i++) {
			UseCarPriceInfo info = _app._usecarPriceMgr.getUseCarPriceInfoByServiceType(type, i);
			if (info == null) {
				break;
			}
			// Inflated without a parent, then added to _layoutDesc below.
			View view = LayoutInflater.from(_rootActivity).inflate(R.layout.usecar_price_item, null);
			
			TextView name = (TextView)view.findViewById(R.id.usecar_price_type);
			TextView desc = (TextView)view.findViewById(R.id.usecar_price_des);
			
			name.setText(UseCarPriceMgr.getCarType(info.CarType));
			desc.setText(info.getOther());
			
			_layoutDesc.addView(view);
			
			// No separator follows the last row; the closing divider comes after it instead.
			if (i!=length-1) {
				View sv = new View(_rootActivity);
				sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
				sv.setBackgroundColor(Color.argb(255, 204, 204, 204));
				_layoutDesc.addView(sv);
			}
		}
		
		//添加分割线
		View v2 = new View(_rootActivity);
		v2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		v2.setBackgroundColor(Color.argb(255, 234, 234, 234));
		
		_layoutDesc.addView(v2);
	}
	
//==================================================================================
	//监听器
	private View.OnClickListener _titleLeftListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			_rootActivity.backClick();
		}
	};
	
	private CarAidNetworkNotify _network = new CarAidNetworkNotify() {
		
		@Override
		public void onSuccess(int type, Object ret) {
			CarAidResponseEx response = (CarAidResponseEx)ret;
			
			// Only replies to GetAreaPriceRule are handled.
			if (response.checkMethod("GetAreaPriceRule")) {
				if (response.getSuccess()) {
					String jsonStr = response.getResult();
					// Must run before showPrice, which reads the rows back from
					// _app._usecarPriceMgr.
					_app.updateUseCarPrice(jsonStr);
					
					// Same service order as the cached path in initData.
					showPrice(UseCarPriceMgr.s_anyCall);
					showPrice(UseCarPriceMgr.s_fromAir);
					showPrice(UseCarPriceMgr.s_toAir);
					showPrice(UseCarPriceMgr.s_dayCar);
					
				}else {
					CommonFun.showHintMsg(_app, response.getErrorDes());
				}
			}
		}
		
		@Override
		public void onError(int type, Object ret) {
			// Uses the application as the hint's context, whereas onNoNetwork uses the activity.
			CommonFun.showHintMsg(_app, ret.toString());			
		}
		
		@Override
		public void onNoNetwork(int type, Object ret) {
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
		}
	};
}
